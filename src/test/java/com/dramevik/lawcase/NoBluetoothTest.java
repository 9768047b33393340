/*
 * Checks that when Robolectric reports no Bluetooth support, the device list screen toasts that
 * Bluetooth is not supported and finishes itself.
 */
package com.dramevik.lawcase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dramevik.lawcase.snapo.ui.BluetoothDeviceListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NoBluetoothTest {

    @Test
    public void deviceListWithoutAnAdapterSaysSoAndCloses() {
        // With support off, Robolectric's BluetoothAdapter.getDefaultAdapter() returns null, which
        // is the case the list screen must handle.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        Robolectric.buildActivity(MainActivity.class).setup();
        BluetoothDeviceListActivity list = Robolectric.buildActivity(BluetoothDeviceListActivity.class).setup().get();
        assertEquals("Bluetooth is not supported", ShadowToast.getTextOfLatestToast());
        assertTrue(list.isFinishing());
    }
}
