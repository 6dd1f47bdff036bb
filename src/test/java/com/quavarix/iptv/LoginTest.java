/*
 * Runs Login against ApiServer on a connected device. Covers a refused sign-in, the form versus
 * the signed-in panel, and sign-out. Checks both the screens that get started and what gets
 * stored: the user name in the settings row, the saved preference, and the JSON body sent to the
 * authorization endpoint.
 */
package com.quavarix.iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import Models.SoftErrors;

import helpers.DbHelper;
import helpers.SmartHelper;

import com.quavarix.iptv.sqlite.models.SettingsModel;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private Login login;

    @Before
    public void setUp() throws Exception {
        ApiServer.start();
        Host.device(true);
        // Built only after ApiServer and the device are ready. One test replaces it with a Login
        // built with its own extras.
        login = Robolectric.buildActivity(Login.class).setup().get();
    }

    @Test
    public void signInIsRefusedOnTheMessageScreen() throws Exception {
        ((EditText) login.findViewById(R.id.userName)).setText("jane");
        ((EditText) login.findViewById(R.id.userPassword)).setText("secret");
        login.login(login.findViewById(R.id.loginBtn));
        // The answer arrives asynchronously, so the looper runs until some screen has been
        // started.
        assertTrue(Host.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null));
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(ActivationMessage.class.getName(), next.getComponent().getClassName());
        SoftErrors shown = (SoftErrors) next.getSerializableExtra("DataObj");
        assertEquals(login.getString(R.string.auth_error_subject), shown.getSubject());
        // The message is the server's text, with the device id in it; the subject is the app's own
        // string.
        assertEquals("Device " + Host.DEVICE_ID + " is not registered.", shown.getMessage());
        // The first call to the authorization endpoint must carry the device id as DeviceId.
        assertEquals(Host.DEVICE_ID, new JSONObject(ApiServer.callsTo("/api/v2/Authorization/").get(0).body).getString("DeviceId"));
        // The user name is expected to be kept even though sign-in was refused.
        assertEquals("jane", new DbHelper(login).getSettings().getUserName());
    }

    @Test
    public void showsTheFormWithItsErrorUntilSignedInThenOnlyTheSignedInPanel() {
        SoftErrors error = new SoftErrors();
        error.setMessage("Wrong password.");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Login.class).putExtra("DataObj", error);
        // An error passed under DataObj is expected to show the form with its message and hide the
        // signed-in group.
        login = Robolectric.buildActivity(Login.class, intent).setup().get();
        assertEquals(View.GONE, login.findViewById(R.id.lblGroup).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.formGroup).getVisibility());
        assertEquals(R.drawable.list_bg, shadowOf(login.findViewById(R.id.formGroup).getBackground()).getCreatedFromResId());
        assertEquals("Wrong password.", Host.text(login, R.id.errorMessage));

        // As Authorization keeps a granted sign-in.
        SettingsModel granted = new SettingsModel("jane", "3encoded");
        granted.setUserId(77);
        // The panel is expected to take the customer id from the app's user name and the box name
        // from its nick name.
        SmartHelper.saveAppSettings(0, granted);
        GlobalClass app = (GlobalClass) RuntimeEnvironment.getApplication();
        app.setUserName("77");
        app.setNickName("Living room");
        login = Robolectric.buildActivity(Login.class).setup().get();
        assertEquals(View.VISIBLE, login.findViewById(R.id.lblGroup).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.formGroup).getVisibility());
        assertTrue(Host.text(login, R.id.customerId).endsWith("514-77"));
        assertTrue(Host.text(login, R.id.boxName).endsWith("Living room"));
    }

    @Test
    public void signOutForgetsTheLoginAndOpensTheRootMenu() throws Exception {
        // The saved preference and the settings row are both filled first, so that logout can be
        // seen clearing each of them.
        SmartHelper.SavePreffs(login, "3encoded");
        SmartHelper.saveAppSettings(0, new SettingsModel("jane", "3encoded"));
        new DbHelper(login).insertGenre(Arrays.asList(
                new ValueObjectBase(new JSONObject("{title:'Live',description:'',thumbnail:'',id:'7',categoryId:'0',flag:'tvlist'}"))));
        login.logout(null);
        assertNull(SmartHelper.GetSavedPreffs(login));
        // getSettings still returns a row after logout, but with its user name cleared.
        assertNull(new DbHelper(login).getSettings().getUserName());
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(Home.class.getName(), next.getComponent().getClassName());
        // Home built from the started intent is expected to list the single seeded genre.
        Home home = Robolectric.buildActivity(Home.class, next).setup().get();
        assertEquals(1, ((GridView) home.findViewById(R.id.MenuGrid)).getAdapter().getCount());
        assertEquals("Live", home._menu.get(0).getLabel());
    }
}
