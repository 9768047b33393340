/*
 * Holds one shared core. init keeps the application context. The realTime and read-timeout values
 * are volatile because the channel reads them on a thread other than the one that sets them.
 * connect opens an RFCOMM socket on a worker thread and hands it to a new EcgChannel on the main
 * thread, while setConfig passes settings straight to the device's processor. init must run before
 * connect, since the channel is built with the kept context.
 */
package com.calnenex.core;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ecgdevice.core.EcgChannel;
import com.ecgdevice.core.EcgDevice;
import com.ecgdevice.core.EcgSettings;

import java.io.IOException;
import java.util.UUID;

/**
 * The device core: opens the link to the recorder and keeps the settings its channel reads.
 */
public class EcgCore {
    /** The serial port profile, which the recorder serves. */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * Eager singleton: getInstance always returns this one object.
     */
    private static final EcgCore instance = new EcgCore();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context;
    private volatile boolean realTime;
    private volatile int readTimeoutMs;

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
        // Keeping the application context rather than the caller's avoids holding an activity
        // beyond its life.
        this.context = context.getApplicationContext();
    }

    /**
     * While on, the channel hands the ECG samples to the device as they come.
     */
    public void setRealTime(boolean realTime) {
        this.realTime = realTime;
    }

    public boolean isRealTime() {
        return realTime;
    }

    /**
     * No byte for this long (ms) counts as a lost link; the channel reads it at every check.
     */
    public void setReadTimeout(int readTimeoutMs) {
        this.readTimeoutMs = readTimeoutMs;
    }

    public int getReadTimeout() {
        return readTimeoutMs;
    }

    public BluetoothAdapter getBluetoothAdapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * Connects the socket on a worker thread; the channel is made on the main thread, since its
     * ControlCenter makes a Handler, and reports to the device. A failed connect is reported as
     * a lost link. Every typeId takes the same way, since the recorder serves SPP.
     */
    public void connect(String address, int typeId) {
        // Resolving the device here throws IllegalArgumentException for a malformed address on the
        // caller's thread, before any worker starts.
        final BluetoothDevice device = getBluetoothAdapter().getRemoteDevice(address);
        new Thread(() -> {
            try {
                final BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
                // connect blocks until the link is up or fails, which is why this runs on its own
                // thread.
                socket.connect();
                mainHandler.post(() -> {
                    EcgChannel channel = new EcgChannel(context);
                    // The device is given the channel before open starts it, so the device already
                    // holds it when the channel begins reporting.
                    getDevice().setChannel(channel);
                    channel.open(socket);
                });
            } catch (final IOException e) {
                // The failure is posted to the main thread as ERR_LINK, the same code as a lost
                // link, with the IOException's message appended.
                mainHandler.post(() -> getDevice().onDisconnected(EcgChannel.ERR_LINK, "connect failed: " + e.getMessage()));
            }
        }, "EcgCore-connect").start();
    }
}
