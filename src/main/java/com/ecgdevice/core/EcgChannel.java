/*
 * Three threads meet here. The reader thread polls the socket and feeds bytes in, a short-lived
 * start thread runs the request sequence, and the main thread receives handler messages. end runs
 * at most once per open: it closes the socket and posts the outcome, and the reader loop stops
 * when open turns false. Decoded replies arrive through the DeviceInput methods and are either
 * stored in volatile fields or forwarded to EcgCore's device.
 */
package com.ecgdevice.core;

import android.bluetooth.BluetoothSocket;
import android.content.Context;

import com.calnenex.core.EcgCore;
import com.dallatec.control.ControlCenter;
import com.dallatec.data.decode.EcgDecoder;
import com.dramevik.lawcase.ecgparse.DeviceInput;
import com.dramevik.lawcase.ecgparse.DeviceOutput;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The link to the recorder over its socket: a reader thread feeds the bytes to ControlCenter,
 * which hands what it decodes back here; this passes it on to the EcgDevice. ControlHandler's
 * messages 4, 5 and 6 come back as onConfirmed, onFailed and onFinished on the main thread.
 */
public class EcgChannel extends ControlCenter implements DeviceInput, DeviceOutput {
    /** The ConnectErr code of a lost or failed link. */
    public static final int ERR_LINK = 80010;
    /**
     * Used here only for info blocks; its info sink updates sampleRate.
     */
    private final EcgDecoder decoder = new EcgDecoder();
    private BluetoothSocket socket;
    private OutputStream out;
    private volatile boolean open;
    /**
     * Empty until reply 18 arrives through onDeviceString.
     */
    private volatile String deviceId = "";
    private volatile int sampleRate;
    /**
     * The last filter state reported through onFlagResult; false until the first reply.
     */
    private volatile boolean flag;
    /**
     * The reason given to the last end call, read by onFailed on the main thread; close leaves it
     * null.
     */
    private String failure;

    public EcgChannel(Context context) {
        super(context);
        setDeviceInput(this);
        setDeviceOutput(this);
        // Only freq is kept from the block, for getSampleRate and onConnected.
        decoder.setInfoSink(info -> sampleRate = info.freq);
    }

    /**
     * Starts reading the connected socket. A second thread then asks the serial (4) and the info
     * (7), starts the stream (6) and confirms the link (message 4); if the recorder does not
     * answer, the link counts as lost.
     */
    public void open(BluetoothSocket socket) {
        this.socket = socket;
        // open is set before the reader starts, so its loop and isReady see a live link from the
        // first moment.
        open = true;
        new Thread(this::read, "EcgChannel-read").start();
    }

    private void read() {
        byte[] buffer = new byte[1024];
        try {
            InputStream in = socket.getInputStream();
            // out is assigned on the reader thread before the start thread exists, so the first
            // request has a stream to write to.
            out = socket.getOutputStream();
            new Thread(() -> {
                // && stops at the first request that returns false, so the stream is started only
                // after the serial and info requests have succeeded.
                if (requestDeviceId() && requestInfo() && requestStartStream()) {
                    handler.sendEmptyMessage(4);
                } else {
                    end(5, "no answer from the recorder");
                }
            }, "EcgChannel-start").start();
            long lastByteMs = System.currentTimeMillis();
            while (open) {
                // Checking available avoids blocking in read, so the loop can notice both open
                // turning false and the read timeout.
                int available = in.available();
                if (available > 0) {
                    // Never reads more than the buffer holds; the buffer is reused, so onData must
                    // finish with the bytes before the next read.
                    int length = in.read(buffer, 0, Math.min(available, buffer.length));
                    lastByteMs = System.currentTimeMillis();
                    onData(buffer, length);
                } else if (System.currentTimeMillis() - lastByteMs > EcgCore.getInstance().getReadTimeout()) {
                    throw new IOException("no data for " + EcgCore.getInstance().getReadTimeout() + " ms");
                } else {
                    // A 5 ms sleep keeps the idle loop from spinning.
                    Thread.sleep(5);
                }
            }
        } catch (IOException | InterruptedException e) {
            // After close or an earlier end, open is already false, so this call returns without
            // posting a second message.
            end(5, e.getMessage());
        }
    }

    /**
     * Ends the link once: closes the socket and posts message 5 (lost) or 6 (closed).
     */
    private synchronized void end(int what, String reason) {
        // The reader, the start thread and sendRaw can all end the same link; because the method
        // is synchronized, only the first caller posts a message.
        if (!open) {
            return;
        }
        open = false;
        // The reason is stored before the message is posted, so onFailed reads the reason for this
        // ending.
        failure = reason;
        try {
            socket.close();
        } catch (IOException e) {
            // closed anyway
        }
        handler.sendEmptyMessage(what);
    }

    public boolean isOpen() {
        return open;
    }

    /** The serial from reply 18. */
    public String getDeviceId() {
        return deviceId;
    }

    /** The freq of the info block. */
    public int getSampleRate() {
        return sampleRate;
    }

    public void pauseStream() {
        requestStopStream();
    }

    public void resumeStream() {
        requestStartStream();
    }

    /** Switches the 0.5 Hz filter. */
    public void setOption(boolean on) {
        if (on) {
            requestFilterOn();
        } else {
            requestFilterOff();
        }
    }

    /** Asks the filter state; readStatus then gives it. */
    public boolean requestStatus() {
        // Returns the request's result; the state itself arrives through onFlagResult and is read
        // with readStatus.
        return requestFilterStatus();
    }

    public boolean readStatus() {
        return flag;
    }

    public void close() {
        end(6, null);
    }

    @Override
    public boolean isReady() {
        // ControlCenter's readiness test is the link's open flag.
        return open;
    }

    @Override
    public void onReset() {
    }

    @Override
    public void sendRaw(byte[] data) {
        // out is set on the reader thread; a write failure ends the link as lost, with message 5.
        try {
            out.write(data);
            out.flush();
        } catch (IOException e) {
            end(5, e.getMessage());
        }
    }

    @Override
    public void onConnectionChanged(boolean connected) {
    }

    @Override
    public void onEcgSamples(short[] samples) {
        // Samples are dropped unless EcgCore is in real-time mode.
        if (EcgCore.getInstance().isRealTime()) {
            EcgCore.getDevice().addSamples(samples);
        }
    }

    @Override
    public void onChannelData(int id, short[] values) {
        // Channel 5 carries three values, passed on as x, y and z acceleration; other ids are
        // ignored.
        if (id == 5) {
            EcgCore.getDevice().addAcceleration(values[0], values[1], values[2]);
        }
    }

    @Override
    public void onDeviceEvent() {
    }

    @Override
    public void onStatusData(short[] values) {
    }

    @Override
    public void onDeviceString(String text) {
        deviceId = text;
    }

    /**
     * The values are the info block's bytes, two to a value, high byte first; the block goes to
     * the decoder as packet type 23. An odd block ends in a pad byte, which the decoder skips.
     */
    @Override
    public void onInfoData(short[] values) {
        // Example: the values 0x0102 and 0x0300 give the bytes 01 02 03 00.
        byte[] block = new byte[values.length * 2];
        for (int i = 0; i < values.length; i++) {
            block[2 * i] = (byte) (values[i] >> 8);
            block[2 * i + 1] = (byte) values[i];
        }
        decoder.onPacket((byte) 23, block);
    }

    @Override
    public void onStatusCode(short status) {
        EcgCore.getDevice().setStatus(status);
    }

    @Override
    public void onFlagResult(boolean on) {
        flag = on;
    }

    @Override
    public void onConfirmed() {
        // Runs on the main thread after the start sequence; the rate is whatever the info block
        // set, or 0 if no block carried a freq.
        EcgCore.getDevice().onConnected(sampleRate);
    }

    @Override
    public void onFailed() {
        // Passes on the reason that end stored in failure.
        EcgCore.getDevice().onDisconnected(ERR_LINK, failure);
    }

    @Override
    public void onFinished() {
    }
}
