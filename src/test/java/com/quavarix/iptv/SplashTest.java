/*
 * Drives the launcher activity Splash under Robolectric against ApiServer, which setUp starts
 * before each test. Host.device chooses whether the device reports a network. The tests check the
 * labels Splash fills in. They check the refusal path, which forwards a SoftErrors to
 * ActivationMessage after the update and authorization requests. They also check the offline path,
 * which writes a notice and then raises a dialog.
 */
package com.quavarix.iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import Models.SoftErrors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Before
    public void setUp() throws Exception {
        ApiServer.start();
    }

    @Test
    public void showsDeviceAndVersionUnderGlobalClass() {
        GlobalClass app = Host.device(true);
        // Resolving the launch intent through the package manager checks that the manifest names
        // Splash as launcher, not just that Splash can be built directly.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(Splash.class.getName(), launch.getComponent().getClassName());
        Splash splash = Robolectric.buildActivity(Splash.class, launch).setup().get();
        assertTrue(RuntimeEnvironment.getApplication() instanceof GlobalClass);
        assertEquals("Device Id: " + Host.DEVICE_ID, ((TextView) splash.findViewById(R.id.deviceId)).getText().toString());
        assertEquals("version 1.0", ((TextView) splash.findViewById(R.id.versionNo)).getText().toString());
    }

    @Test
    public void refusedDeviceLandsOnTheMessageScreen() throws Exception {
        Host.device(true);
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // The next screen starts only after the server replies, so the looper runs until Splash
        // has started another activity; the assertion fails if that never happens within
        // Host.idleUntil's wait.
        assertTrue(Host.idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(ActivationMessage.class.getName(), next.getComponent().getClassName());
        SoftErrors refusal = (SoftErrors) next.getSerializableExtra("DataObj");
        assertEquals(splash.getString(R.string.register_subject), refusal.getSubject());
        assertEquals(splash.getString(R.string.register_message), refusal.getMessage());
        // Exactly one update-file fetch is expected, and the authorization body is matched as raw
        // JSON text, so a change in key spelling or quoting breaks these checks.
        assertEquals(1, ApiServer.callsTo("/updates/refresh.txt").size());
        ApiServer.Call auth = ApiServer.callsTo("/api/v3/Authorization/").get(0);
        assertTrue(auth.body.contains("\"DeviceId\":\"" + Host.DEVICE_ID + "\""));
        assertTrue(auth.body.contains("\"AppVersion\":\"1.0\""));
    }

    @Test
    public void withoutNetworkSaysSoThenOpensTheNetworkDialog() throws Exception {
        Host.device(false);
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // Two separate one-second steps of looper time: the notice must be on screen after the
        // first, and the dialog appears only after the second.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1000));
        assertEquals("checking your internet connection.", ((TextView) splash.findViewById(R.id.infoTxt)).getText().toString());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1000));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Network Connection", shadowOf(dialog).getTitle().toString());
    }
}
