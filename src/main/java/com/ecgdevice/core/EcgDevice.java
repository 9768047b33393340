package com.ecgdevice.core;

import com.ecgdevice.record.RecordResult;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The connected recorder: takes what its channel decodes, processes it and tells its listeners.
 * SKELETON: processing and the record file come with the real-time issue.
 */
public class EcgDevice {
    private static final EcgDevice instance = new EcgDevice();

    /** One listener type for the SDK's handlers; each overrides what it needs. */
    public interface Listener {
        /** The link is confirmed (main thread), with the recorder's sample rate. */
        default void onConnected(int sampleRate) {}

        /** The link broke or stayed silent (main thread). */
        default void onDisconnected(int code, String msg) {}

        /** Processed ECG samples in microvolts, one lead. */
        default void onEcg(int[] samples) {}

        default void onHeartRate(int bpm, int rrMs) {}

        default void onAcceleration(short x, short y, short z) {}

        default void onStatus(boolean leadOff, int battery) {}

        default void onRecordStart(long recordId) {}

        /** Samples written to the record file so far. */
        default void onRecordSamples(long recordId, long samples) {}

        default void onRecordEnd(RecordResult result) {}
    }

    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<Listener>();
    private final EcgProcessor processor = new EcgProcessor();
    private EcgChannel channel;

    public static EcgDevice getInstance() {
        return instance;
    }

    public void addListener(Listener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void setChannel(EcgChannel channel) {
        this.channel = channel;
    }

    public EcgChannel getChannel() {
        return channel;
    }

    public EcgProcessor getProcessor() {
        return processor;
    }

    /** From the channel, main thread. */
    public void onConnected(int sampleRate) {
        for (Listener l : listeners) {
            l.onConnected(sampleRate);
        }
    }

    /** From the channel, main thread. */
    public void onDisconnected(int code, String msg) {
        for (Listener l : listeners) {
            l.onDisconnected(code, msg);
        }
    }

    /** Raw samples in microvolts from the channel's reader thread. */
    public void addSamples(short[] samples) {
    }

    public void addAcceleration(short x, short y, short z) {
    }

    /** Status word 21: bit 0 lead off, bits 1-2 battery level. */
    public void setStatus(short status) {
    }

    public void startRecord(long recordId, String path) throws IOException {
    }

    public void stopRecord() throws IOException {
    }

    public void stop() {
    }

    public void release() {
    }
}
