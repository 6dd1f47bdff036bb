/*
 * Opens ActivationMessage with a SoftErrors extra under "DataObj". Checks that its subject,
 * message and publish date appear in their views, together with a device id line.
 */
package com.quavarix.iptv;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import Models.SoftErrors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActivationMessageTest {

    @Test
    public void showsTheErrorAndTheDeviceId() {
        // Seeds the ANDROID_ID and runs SmartHelper.init, so the device id line has an id to show.
        Host.device(true);
        SoftErrors error = new SoftErrors();
        error.setSubject("Device not registered");
        error.setMessage("Please register.");
        error.setPublishedAt("17-12-2026");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivationMessage.class).putExtra("DataObj", error);
        ActivationMessage screen = Robolectric.buildActivity(ActivationMessage.class, intent).setup().get();
        assertEquals("Device not registered", Host.text(screen, R.id.Subject));
        assertEquals("Please register.", Host.text(screen, R.id.MessageTxt));
        assertEquals("17-12-2026", Host.text(screen, R.id.publishDate));
        // The expected text starts with a newline, then the device_id label, a space, and the id
        // in upper case.
        assertEquals("\n" + screen.getString(R.string.device_id) + " " + Host.DEVICE_ID.toUpperCase(), Host.text(screen, R.id.deviceId));
    }
}
