/*
 * With location already granted, opening the device list turns on discovery. A found recorder
 * broadcast twice gives a single row with its name, its address and a visible paired marker.
 * Tapping the row finishes the list with RESULT_OK and the device under BluetoothDeviceObject.
 */
package com.dramevik.lawcase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dramevik.lawcase.snapo.ui.BluetoothDeviceListActivity;
import com.dramevik.stubs.RecorderStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceListTest {

    @Test
    public void listsAFoundDeviceOnceAndReturnsTheTappedOne() {
        Robolectric.buildActivity(MainActivity.class).setup();
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the list opens, so the list goes straight to discovery without asking.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDeviceListActivity list = Robolectric.buildActivity(BluetoothDeviceListActivity.class).setup().get();
        assertTrue(adapter.isEnabled());
        assertTrue(adapter.isDiscovering());

        BluetoothDevice recorder = adapter.getRemoteDevice(RecorderStandIn.ADDRESS);
        shadowOf(recorder).setName("ECG-7");
        // Bonded, so its row shows the paired marker.
        shadowOf(recorder).setBondState(BluetoothDevice.BOND_BONDED);
        Intent found = new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, recorder)
                .putExtra(BluetoothDevice.EXTRA_RSSI, (short) -61);
        // The same device is found twice, and the list keeps one row for it.
        app.sendBroadcast(found);
        app.sendBroadcast(found);
        // Broadcast receivers run on the main looper, so it is idled before the list is read.
        shadowOf(Looper.getMainLooper()).idle();

        ListView devices = list.findViewById(R.id.lv_device);
        assertEquals(1, devices.getAdapter().getCount());
        // A row is built from the adapter directly so its views can be read.
        View row = devices.getAdapter().getView(0, null, devices);
        assertEquals("ECG-7", ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertEquals(RecorderStandIn.ADDRESS, ((TextView) row.findViewById(R.id.address)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.paired).getVisibility());

        devices.performItemClick(row, 0, 0);
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        assertEquals(recorder, shadowOf(list).getResultIntent().getParcelableExtra("BluetoothDeviceObject"));
    }
}
