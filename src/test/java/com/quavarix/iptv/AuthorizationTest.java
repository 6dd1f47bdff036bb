/*
 * Drives Authorization's callbacks directly, using an EventNotifier that counts calls. Checks how
 * a refused sign-in chooses its error text and how failures are routed. A success or a non-network
 * failure is expected to call notifier exactly once. A "network" failure is expected to show a
 * dialog instead.
 */
package com.quavarix.iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import Models.SoftErrors;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AuthorizationTest {

    private Activity activity;
    /**
     * Counts notifier() calls; each check compares the count before and after an event.
     */
    private int notified;
    private Authorization auth;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        auth = new Authorization(new EventNotifier() {
            public void notifier() { notified++; }
            public void PreEvent() { }
        }, activity);
        auth.setCtx(activity);
    }

    @Test
    public void refusalShowsTheHighestStatus() throws Exception {
        // data, isExpired, isActive, isError -> the subject and message expected
        Object[][] cases = {
                {"{}", true, true, false, R.string.expiry_subject, R.string.expiry_message},
                {"{}", true, false, false, R.string.activation_subject, R.string.activation_message},
                {"{}", false, false, true, R.string.error_subject, R.string.error_message},
                {null, true, false, true, R.string.register_subject, R.string.register_message},
        };
        // The cases fix the order of precedence. A null data gives register ahead of everything
        // else, then isError gives error, then an inactive account gives activation, and only
        // expired-but-active gives expiry.
        for (Object[] c : cases) {
            // JSONObject.NULL keeps the "data" key present with a JSON null, because org.json's
            // put with a plain null removes the key instead.
            JSONObject answer = new JSONObject().put("data", c[0] == null ? JSONObject.NULL : c[0])
                    .put("errorMessage", "refused").put("isExpired", c[1]).put("isActive", c[2])
                    .put("isError", c[3]).put("apiKey", "");
            // The count is taken fresh for each case, so every answer must notify exactly once.
            int before = notified;
            auth.eventSuccess("auth", answer);
            assertEquals(before + 1, notified);
            assertTrue(auth.isError());
            assertEquals(activity.getString((Integer) c[4]), auth.getErrorObject().getSubject());
            assertEquals(activity.getString((Integer) c[5]), auth.getErrorObject().getMessage());
        }
    }

    @Test
    public void networkFailureOpensTheDialogOtherFailuresNotify() {
        SoftErrors error = new SoftErrors();
        // A "network" tag is expected to open the network dialog without notifying.
        auth.eventFailure("network", error);
        assertEquals(0, notified);
        assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
        // Any other tag notifies and keeps the same SoftErrors instance, not a copy.
        auth.eventFailure("auth", error);
        assertEquals(1, notified);
        assertSame(error, auth.getErrorObject());
    }
}
