package com.quavarix.iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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

import standin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private Login login;

    @Before
    public void setUp() throws Exception {
        ApiServer.start();
        Host.device(true);
        login = Robolectric.buildActivity(Login.class).setup().get();
    }

    @Test
    public void signInIsRefusedOnTheMessageScreen() throws Exception {
        ((EditText) login.findViewById(R.id.userName)).setText("jane");
        ((EditText) login.findViewById(R.id.userPassword)).setText("secret");
        login.login(login.findViewById(R.id.loginBtn));
        assertTrue(Host.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null));
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(ActivationMessage.class.getName(), next.getComponent().getClassName());
        SoftErrors shown = (SoftErrors) next.getSerializableExtra("DataObj");
        assertEquals(login.getString(R.string.auth_error_subject), shown.getSubject());
        assertEquals("Device " + Host.DEVICE_ID + " is not registered.", shown.getMessage());
        assertEquals(Host.DEVICE_ID, new JSONObject(ApiServer.callsTo("/api/v2/Authorization/").get(0).body).getString("DeviceId"));
    }

    @Test
    public void signOutForgetsTheLoginAndOpensTheRootMenu() throws Exception {
        SmartHelper.SavePreffs(login, "3encoded");
        SmartHelper.saveAppSettings(0, new SettingsModel("jane", "3encoded"));
        new DbHelper(login).insertGenre(Arrays.asList(
                new ValueObjectBase(new JSONObject("{title:'Live',description:'',thumbnail:'',id:'7',categoryId:'0',flag:'tvlist'}"))));
        login.logout(null);
        assertNull(SmartHelper.GetSavedPreffs(login));
        assertNull(new DbHelper(login).getSettings().getUserName());
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(Home.class.getName(), next.getComponent().getClassName());
        Home home = Robolectric.buildActivity(Home.class, next).setup().get();
        assertEquals(1, ((GridView) home.findViewById(R.id.MenuGrid)).getAdapter().getCount());
        assertEquals("Live", home._menu.get(0).getLabel());
    }
}
