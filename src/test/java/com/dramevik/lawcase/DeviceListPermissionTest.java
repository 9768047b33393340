/*
 * Opens the device list without location permission and checks that discovery waits for it. The
 * list asks for coarse location, and a denial shows a dialog whose positive button leads to the
 * app's settings. Discovery begins when the app comes back from settings with the permission
 * granted, or when a later request is granted.
 */
package com.dramevik.lawcase;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import com.dramevik.lawcase.snapo.ui.BluetoothDeviceListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** The device list opened without location permission (its own JVM: the SDK keeps the adapter). */
@RunWith(RobolectricTestRunner.class)
public class DeviceListPermissionTest {

    @Test
    public void asksForLocationAndDiscoversOnlyOnceAllowed() {
        Robolectric.buildActivity(MainActivity.class).setup();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDeviceListActivity list = Robolectric.buildActivity(BluetoothDeviceListActivity.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(list).getLastRequestedPermission();
        String[] location = {Manifest.permission.ACCESS_COARSE_LOCATION};
        assertArrayEquals(location, asked.requestedPermissions);
        // No discovery runs while the permission is missing.
        assertFalse(adapter.isDiscovering());

        list.onRequestPermissionsResult(asked.requestCode, location, new int[]{PackageManager.PERMISSION_DENIED});
        // A denial leaves discovery off and shows the dialog.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(adapter.isDiscovering());

        // Granted before the dialog's button is pressed, so the permission is held when the list
        // gets control back.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(location);
        // allowed in the app's settings page that the dialog opens
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", list.getPackageName(), null));
        // Discovery starts despite RESULT_CANCELED, so the list goes by the permission rather than
        // the result code.
        shadowOf(list).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertTrue(adapter.isDiscovering());
        // Stopped so that the last step shows discovery starting again on its own.
        adapter.cancelDiscovery();

        list.onRequestPermissionsResult(asked.requestCode, location, new int[]{PackageManager.PERMISSION_GRANTED});
        // A grant closes the dialog and starts discovery.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertTrue(adapter.isDiscovering());
    }
}
