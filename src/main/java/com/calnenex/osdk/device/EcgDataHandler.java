package com.calnenex.osdk.device;

import com.calnenex.osdk.EcgOpenApiCallback;
import com.calnenex.osdk.ecgbrowser.RealTimeEcgBrowser;
import com.ecgdevice.core.EcgDevice;

/**
 * Hands the device's data to the browser and the app's RecordCallback (on the link's thread).
 */
public class EcgDataHandler implements EcgDevice.Listener {
    private static final EcgDataHandler instance = new EcgDataHandler();
    public volatile RealTimeEcgBrowser browser;
    private volatile EcgOpenApiCallback.RecordCallback callback;
    private Boolean leadOff;

    public static EcgDataHandler getInstance() {
        return instance;
    }

    public void setCallback(EcgOpenApiCallback.RecordCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onEcg(int[] samples) {
        RealTimeEcgBrowser shown = browser;
        if (shown != null) {
            shown.addEcg(samples);
        }
        if (callback != null) {
            callback.ecg(samples);
        }
    }

    @Override
    public void onHeartRate(int bpm, int rrMs) {
        if (callback != null) {
            callback.heartRate(bpm);
            callback.RR(rrMs);
        }
    }

    @Override
    public void onAcceleration(short x, short y, short z) {
        if (callback != null) {
            callback.addAccelerate(x, y, z);
            callback.addAccelerateVector((float) Math.sqrt(x * x + y * y + z * z));
        }
    }

    /** The battery with every status; lead off only when it changes (the app times the reattach). */
    @Override
    public void onStatus(boolean leadOff, int battery) {
        if (callback != null) {
            if (!Boolean.valueOf(leadOff).equals(this.leadOff)) {
                callback.leadOff(leadOff);
            }
            callback.battery(battery);
        }
        this.leadOff = leadOff;
    }
}
