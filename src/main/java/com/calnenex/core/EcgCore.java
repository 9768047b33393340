package com.calnenex.core;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.ecgdevice.core.EcgDevice;
import com.ecgdevice.core.EcgSettings;

/**
 * The device core. SKELETON: connecting comes with the link issue.
 */
public class EcgCore {
    private static final EcgCore instance = new EcgCore();
    private Context context;
    private boolean realTime;
    private int readTimeoutMs;

    public static EcgCore getInstance() {
        return instance;
    }

    public static EcgDevice getDevice() {
        return EcgDevice.getInstance();
    }

    public static void setConfig(EcgSettings.Config config) {
        getDevice().getProcessor().configure(config);
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setRealTime(boolean realTime) {
        this.realTime = realTime;
    }

    public void setReadTimeout(int readTimeoutMs) {
        this.readTimeoutMs = readTimeoutMs;
    }

    public BluetoothAdapter getBluetoothAdapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    public void connect(String address, int typeId) {
    }
}
