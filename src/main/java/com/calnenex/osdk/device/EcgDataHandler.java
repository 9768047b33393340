package com.calnenex.osdk.device;

import com.calnenex.osdk.EcgOpenApiCallback;
import com.calnenex.osdk.ecgbrowser.RealTimeEcgBrowser;
import com.ecgdevice.core.EcgDevice;

/**
 * Hands the device's data to the browser and the app's RecordCallback.
 * SKELETON: comes with the real-time issue.
 */
public class EcgDataHandler implements EcgDevice.Listener {
    private static final EcgDataHandler instance = new EcgDataHandler();
    public RealTimeEcgBrowser browser;
    private EcgOpenApiCallback.RecordCallback callback;

    public static EcgDataHandler getInstance() {
        return instance;
    }

    public void setCallback(EcgOpenApiCallback.RecordCallback callback) {
        this.callback = callback;
    }
}
