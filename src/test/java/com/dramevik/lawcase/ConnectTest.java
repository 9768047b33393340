/*
 * Runs the connect flow through XindianActivity. Tapping connect opens the device list, and the
 * picked recorder is connected behind a progress dialog until the status shows its serial; its
 * address and type are then saved. After that screen is destroyed, a new screen connects to the
 * saved recorder without a pick.
 */
package com.dramevik.lawcase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;

import com.calnenex.osdk.EcgOpenApiHelper;
import com.dramevik.lawcase.snapo.ui.BluetoothDeviceListActivity;
import com.dramevik.lawcase.snapo.utils.Preference;
import com.dramevik.stubs.RecorderStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ConnectTest {

    @Test
    public void connectsToThePickedRecorderThenToTheSavedOneAtTheNextStart() throws Exception {
        // RecorderStandIn reports serial SN0001 and the rate 250 that getEcgSample returns once
        // connected.
        ActivityController<XindianActivity> screen = Link.start(new RecorderStandIn("SN0001", 250, 70), null);
        XindianActivity first = screen.get();
        BluetoothDevice recorder = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(RecorderStandIn.ADDRESS);
        // A type is set so the saved Bluetooth type can be checked afterwards.
        shadowOf(recorder).setType(BluetoothDevice.DEVICE_TYPE_DUAL);
        first.findViewById(R.id.tv_connect).performClick();
        Intent pick = shadowOf(first).getNextStartedActivity();
        assertEquals(BluetoothDeviceListActivity.class.getName(), pick.getComponent().getClassName());
        // The list's result is handed back under the extra key BluetoothDeviceObject, as the
        // device list returns it.
        shadowOf(first).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("BluetoothDeviceObject", recorder));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Polls until the status line reads the device label followed by the serial.
        Link.waitFor(() -> Link.status(first).equals(first.getString(R.string.device_no) + "SN0001"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(250, EcgOpenApiHelper.getInstance().getEcgSample());
        assertEquals(RecorderStandIn.ADDRESS, Preference.getInstance().getBluetoothMac());
        assertEquals(BluetoothDevice.DEVICE_TYPE_DUAL, Preference.getInstance().getBluetoothType());

        screen.pause().stop().destroy(); // closing the screen closes the link; its callback finds the screen gone
        assertFalse(EcgOpenApiHelper.getInstance().isDeviceConnected());
        // Runs pending main-thread work so the disconnect callback finishes before the next screen
        // starts.
        shadowOf(Looper.getMainLooper()).idle();
        // Clears the shadow device state before the second connection.
        ShadowBluetoothDevice.reset();
        // No device is picked this time, so the connection goes to the address the first run
        // saved.
        XindianActivity next = Link.start(new RecorderStandIn("SN0002", 500, 60), null).get();
        Link.waitFor(() -> Link.status(next).equals(next.getString(R.string.device_no) + "SN0002"));
    }
}
