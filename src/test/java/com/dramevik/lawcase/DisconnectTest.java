/*
 * Checks both ways the recorder link can end: a tap on disconnect, and a recorder that stops
 * sending. Each must set the status text to "Disconnected" and show the same ended-connection
 * toast.
 */
package com.dramevik.lawcase;

import static org.junit.Assert.assertEquals;

import com.calnenex.core.EcgCore;
import com.dramevik.stubs.RecorderStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DisconnectTest {

    @Test
    public void disconnectAndASilentLinkBothShowDisconnected() throws Exception {
        XindianActivity app = Link.start(new RecorderStandIn("SN0003", 500, 75), RecorderStandIn.ADDRESS).get();
        String connected = app.getString(R.string.device_no) + "SN0003";
        Link.waitFor(() -> Link.status(app).equals(connected));
        app.findViewById(R.id.tv_disconnect).performClick();
        Link.waitFor(() -> Link.status(app).equals("Disconnected"));
        assertEquals("Device disconnected,Connection ended", ShadowToast.getTextOfLatestToast());

        ShadowBluetoothDevice.reset();
        RecorderStandIn recorder = new RecorderStandIn("SN0004", 500, 75);
        // null skips writing a MAC, so the app keeps whatever MAC is already stored.
        XindianActivity next = Link.start(recorder, null).get();
        Link.waitFor(() -> Link.status(next).equals(next.getString(R.string.device_no) + "SN0004"));
        // Dropping the earlier toast means the assertion below can only pass on a toast raised by
        // the silent-link path.
        ShadowToast.reset();
        EcgCore.getInstance().setReadTimeout(300);
        recorder.silence();
        Link.waitFor(() -> Link.status(next).equals("Disconnected"));
        assertEquals("Device disconnected,Connection ended", ShadowToast.getTextOfLatestToast());
    }
}
