package com.quavarix.iptv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import helpers.SmartHelper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The host's part, as Android would do it: the device id, the network and the main looper. */
public class Host {

    public static final String DEVICE_ID = "a1b2c3d4e5f6";

    public static GlobalClass device(boolean connected) {
        GlobalClass app = (GlobalClass) RuntimeEnvironment.getApplication();
        // Launch (Splash) runs this first in the app's process; screens opened directly need it too.
        SmartHelper.init(app);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(connected
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        return app;
    }

    /** A ValueObjectBase made from JSON text, as the app makes channels, genres and list items. */
    public static ValueObjectBase item(String json) {
        try {
            return new ValueObjectBase(new JSONObject(json));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static List<String> labels(List<? extends ValueObjectBase> items) {
        List<String> labels = new ArrayList<>();
        for (ValueObjectBase item : items) labels.add(item.getLabel());
        return labels;
    }

    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Runs the main looper, its clock with the wall clock, until done() holds or the steps (50 ms each; 200 by default) have passed; returns done(). */
    public static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        return idleUntil(done, 200);
    }

    public static boolean idleUntil(BooleanSupplier done, int steps) throws InterruptedException {
        for (int i = 0; i < steps && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        return done.getAsBoolean();
    }
}
