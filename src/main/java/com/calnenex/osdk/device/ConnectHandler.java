package com.calnenex.osdk.device;

import com.calnenex.osdk.EcgOpenApiCallback;
import com.calnenex.osdk.beans.ConnectErr;
import com.ecgdevice.core.EcgDevice;

/**
 * Turns the device's link events into the app's ConnectCallback (on the main thread).
 */
public class ConnectHandler implements EcgDevice.Listener {
    private static final ConnectHandler instance = new ConnectHandler();
    private EcgOpenApiCallback.ConnectCallback callback;
    private int sampleRate;

    public static ConnectHandler getInstance() {
        return instance;
    }

    public EcgOpenApiCallback.ConnectCallback getCallback() {
        return callback;
    }

    public void setCallback(EcgOpenApiCallback.ConnectCallback callback) {
        this.callback = callback;
    }

    /** Forgets the link's sample rate. */
    public void reset() {
        sampleRate = 0;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    @Override
    public void onConnected(int sampleRate) {
        this.sampleRate = sampleRate;
        DeviceController.setConnected();
        DeviceController.setConnecting(false);
        if (callback != null) {
            callback.deviceSocketConnect(sampleRate);
        }
    }

    @Override
    public void onDisconnected(int code, String msg) {
        DeviceController.disconnect(new ConnectErr(code, msg));
    }
}
