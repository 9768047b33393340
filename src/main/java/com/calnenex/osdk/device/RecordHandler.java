package com.calnenex.osdk.device;

import com.calnenex.osdk.EcgOpenApiCallback;
import com.ecgdevice.core.EcgDevice;

/**
 * Runs a record's course for the app's RecordCallback.
 * SKELETON: comes with the real-time issue.
 */
public class RecordHandler implements EcgDevice.Listener {
    private static final RecordHandler instance = new RecordHandler();
    private EcgOpenApiCallback.RecordCallback callback;

    public static RecordHandler getInstance() {
        return instance;
    }

    public void setCallback(EcgOpenApiCallback.RecordCallback callback) {
        this.callback = callback;
    }
}
