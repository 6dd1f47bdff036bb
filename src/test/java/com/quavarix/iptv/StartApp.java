/*
 * Walks the app from its launcher activity as far as it goes on its own, following each activity
 * it starts and each new dialog, and prints the visible text of every screen reached. start builds
 * an activity from an intent's class name, settles the looper and prints the screen. run keeps
 * polling and hands each newly started intent back to start. The walk ends after three rounds in a
 * row bring nothing new.
 */
package com.quavarix.iptv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.ApiServer;

/**
 * The start command (README): starts the stand-in server, then does the host's part only: sets
 * the device id and a connected network, launches the manifest's launcher activity and runs the
 * main looper, printing each screen and dialog that the app reaches with the texts it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void run() throws Exception {
        ApiServer.start();
        Host.device(true);
        GlobalClass app = (GlobalClass) RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = start(launch);
        Dialog shown = null;
        // quiet counts rounds with no new screen or dialog; setting it to -1 lets the loop's ++
        // bring it back to 0, so the walk ends only after three quiet rounds in a row.
        for (int quiet = 0; quiet < 3; quiet++) {
            // The condition never holds, so this only runs the looper for the helper's full wait,
            // letting pending replies and timers fire.
            Host.idleUntil(() -> false);
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null) {
                screen = start(next);
                quiet = -1;
            }
            // Comparing by identity with the last printed dialog keeps one dialog from being
            // printed again on every later round.
            if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != shown) {
                shown = ShadowDialog.getLatestDialog();
                System.out.println("== dialog");
                print(shown.getWindow().getDecorView());
                quiet = -1;
            }
        }
    }

    private static Activity start(Intent intent) throws Exception {
        // The intent names its target only as a string, so the class is loaded by name and cast
        // before Robolectric can build it.
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        Host.idleUntil(() -> false, 20);
        System.out.println("== screen " + cls.getSimpleName() + " (" + activity.getTitle() + ")");
        print(activity.getWindow().getDecorView());
        return activity;
    }

    private static void print(View view) {
        // An invisible or gone view skips its whole subtree, so hidden panels print nothing.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Multi-line text is joined onto one output line: "Line a\nLine b" prints as "Line a /
            // Line b".
            System.out.println("   " + ((TextView) view).getText().toString().trim().replace("\n", " / "));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
