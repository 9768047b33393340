package com.calnenex.bluetooth;

import android.bluetooth.BluetoothAdapter;

/**
 * SKELETON: comes with the link issue.
 */
public class BluetoothControllerImpl implements BluetoothController {
    private final BluetoothAdapter adapter;
    private BluetoothListener listener;

    public BluetoothControllerImpl(BluetoothAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void setListener(BluetoothListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isAvailable() {
        return adapter != null;
    }

    @Override
    public BluetoothAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void startDiscovery() {
    }

    @Override
    public void stopDiscovery() {
    }
}
