/*
 * Contract for scanning: the caller sets a listener and starts discovery, then hears onStart, one
 * onDeviceFound per device and onFinished; stopDiscovery ends a scan early.
 */
package com.calnenex.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

/**
 * Finds Bluetooth devices and reports them to its listener.
 */
public interface BluetoothController {

    interface BluetoothListener {
        void onStart();

        void onDeviceFound(BluetoothDevice device);

        void onFinished();
    }

    void setListener(BluetoothListener listener);

    boolean isAvailable();

    BluetoothAdapter getAdapter();

    void startDiscovery();

    void stopDiscovery();
}
