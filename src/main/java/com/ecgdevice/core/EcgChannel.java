package com.ecgdevice.core;

import android.content.Context;

import com.dallatec.control.ControlCenter;
import com.dramevik.lawcase.ecgparse.DeviceInput;
import com.dramevik.lawcase.ecgparse.DeviceOutput;

/**
 * SKELETON: the link to the recorder comes with the link issue.
 */
public class EcgChannel extends ControlCenter implements DeviceInput, DeviceOutput {

    public EcgChannel(Context context) {
        super(context);
    }

    public boolean isOpen() { return false; }

    public String getDeviceId() { return ""; }

    public int getSampleRate() { return 0; }

    public void pauseStream() {}

    public void resumeStream() {}

    public void setOption(boolean on) {}

    public boolean requestStatus() { return false; }

    public boolean readStatus() { return false; }

    public void close() {}

    @Override public boolean isReady() { return false; }

    @Override public void onReset() {}

    @Override public void sendRaw(byte[] data) {}

    @Override public void onConnectionChanged(boolean connected) {}

    @Override public void onEcgSamples(short[] samples) {}

    @Override public void onChannelData(int id, short[] values) {}

    @Override public void onDeviceEvent() {}

    @Override public void onStatusData(short[] values) {}

    @Override public void onDeviceString(String text) {}

    @Override public void onInfoData(short[] values) {}

    @Override public void onStatusCode(short status) {}

    @Override public void onFlagResult(boolean on) {}

    @Override public void onConfirmed() {}

    @Override public void onFailed() {}

    @Override public void onFinished() {}
}
