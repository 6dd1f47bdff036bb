/*
 * Checks that ReadKeys shows the code of a pressed key. KEYCODE_7 has the value 14 in Android, so
 * "( 14 )" is expected.
 */
package com.quavarix.iptv;

import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReadKeysTest {

    @Test
    public void showsTheCodeOfTheKeyPressed() {
        ReadKeys screen = Robolectric.buildActivity(ReadKeys.class).setup().get();
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_7));
        assertEquals("( 14 )", Host.text(screen, R.id.keyNumber));
    }
}
