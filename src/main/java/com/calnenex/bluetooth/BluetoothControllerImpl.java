/*
 * Drives the adapter's discovery and passes its broadcasts on. startDiscovery registers the
 * receiver at most once and then starts the scan. The receiver forwards each broadcast to the
 * listener. Either the finished broadcast or stopDiscovery unregisters the receiver, and the
 * registered flag keeps register and unregister paired. setListener must come before
 * startDiscovery, since the receiver calls the listener directly.
 */
package com.calnenex.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.calnenex.osdk.SdkContext;

/**
 * Discovery through the adapter: a receiver on the SDK's context, registered while a scan runs,
 * tells the listener when the scan starts, each device found and when it finishes.
 */
public class BluetoothControllerImpl implements BluetoothController {
    private final BluetoothAdapter adapter;
    private BluetoothListener listener;
    /**
     * True from registering the receiver until unregistering it; it keeps the receiver from being
     * registered twice or unregistered while not registered, which unregisterReceiver rejects with
     * IllegalArgumentException.
     */
    private boolean registered;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                listener.onStart();
            } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // The found broadcast carries the device as its EXTRA_DEVICE parcelable.
                listener.onDeviceFound((BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE));
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                // Unregistering before notifying matters: a listener that starts a new scan from
                // onFinished then finds registered false and registers the receiver afresh, and no
                // later unregister removes it again.
                unregister();
                listener.onFinished();
            }
        }
    };

    /**
     * adapter may be null, which isAvailable reports; startDiscovery and stopDiscovery call it
     * directly, so they need it non-null.
     */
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
        if (!registered) {
            IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
            filter.addAction(BluetoothDevice.ACTION_FOUND);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            SdkContext.context.registerReceiver(receiver, filter);
            registered = true;
        }
        // Runs even when the receiver is already registered, so a repeated call restarts the scan
        // on the same receiver.
        adapter.startDiscovery();
    }

    @Override
    public void stopDiscovery() {
        adapter.cancelDiscovery();
        // Cancels first, then unregisters; from here the listener gets no calls until the next
        // startDiscovery registers the receiver again.
        unregister();
    }

    private void unregister() {
        if (registered) {
            SdkContext.context.unregisterReceiver(receiver);
            registered = false;
        }
    }
}
