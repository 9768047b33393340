/*
 * Sample batches arrive on the channel's reader thread, and one shared EcgProcessor filters them
 * and scans them for beats before listeners hear about them. Record state (stream, id, path,
 * count) is guarded by the object's lock. Listeners are called outside that lock everywhere except
 * onRecordStart. onConnected configures the processor from EcgSettings before listeners hear of
 * the link, and stopRecord does nothing unless startRecord has opened a record.
 */
package com.ecgdevice.core;

import android.util.Log;

import com.ecgdevice.record.RecordResult;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The connected recorder: takes what its channel decodes, processes it, writes the running record's
 * file (the raw samples, 16-bit big-endian) and tells its listeners.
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

    /**
     * Copy-on-write, so the reader thread and the main thread can iterate listeners while another
     * thread adds one; a listener added twice is kept once.
     */
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<Listener>();
    private final EcgProcessor processor = new EcgProcessor();
    private EcgChannel channel;
    /**
     * Non-null exactly while a record runs; addSamples writes only when it is set.
     */
    private DataOutputStream recordOut;
    private long recordId;
    private String recordPath;
    /**
     * Counts samples written to the running record, at two bytes each in the file: 15000 samples
     * at 500 Hz make 30 s and 30000 bytes.
     */
    private long recordSamples;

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

    /** From the channel, main thread; the processor takes the recorder's rate. */
    public void onConnected(int sampleRate) {
        // A rate of 0 or less keeps the previous rate and the processor's state, so onConnected
        // never stores a zero rate for stopRecord to divide by.
        if (sampleRate > 0) {
            EcgSettings.getInstance().setEcgSampleRate(sampleRate);
            processor.configure(EcgSettings.getInstance().getConfig());
        }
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
        // Each sample is filtered before detection, so R waves are found in the baseline-free
        // signal; onHeartRate fires mid-batch, before onEcg for the same batch.
        int[] ecg = new int[samples.length];
        for (int i = 0; i < samples.length; i++) {
            ecg[i] = processor.filter(samples[i]);
            int rr = processor.detect(ecg[i]);
            if (rr > 0) {
                int bpm = processor.getHeartRate();
                for (Listener l : listeners) {
                    l.onHeartRate(bpm, rr);
                }
            }
        }
        long written;
        long id;
        synchronized (this) {
            // The raw samples go to the file, not the filtered ones, and -1 marks that no record
            // runs so no onRecordSamples is sent. The id is read under the same lock, so it
            // matches the count even if a record starts or stops right after.
            written = recordOut == null ? -1 : writeRecord(samples);
            id = recordId;
        }
        for (Listener l : listeners) {
            l.onEcg(ecg);
        }
        if (written >= 0) {
            for (Listener l : listeners) {
                l.onRecordSamples(id, written);
            }
        }
    }

    /**
     * The caller holds the lock and has checked recordOut. An IOException is logged and the batch
     * is not counted, so the returned total grows only by batches written without error.
     */
    private long writeRecord(short[] samples) {
        try {
            for (short sample : samples) {
                recordOut.writeShort(sample);
            }
            recordSamples += samples.length;
        } catch (IOException e) {
            Log.w("EcgDevice", "record file: " + e);
        }
        return recordSamples;
    }

    public void addAcceleration(short x, short y, short z) {
        for (Listener l : listeners) {
            l.onAcceleration(x, y, z);
        }
    }

    /** Status word 21: bit 0 lead off, bits 1-2 battery level. */
    public void setStatus(short status) {
        for (Listener l : listeners) {
            // Example: status 5 (binary 101) gives leadOff true and battery (5 >> 1) & 3 = 2;
            // battery is always 0 to 3.
            l.onStatus((status & 1) != 0, (status >> 1) & 3);
        }
    }

    /** Starts writing the samples to path for the record recordId; listeners hear it before any sample. */
    public synchronized void startRecord(long recordId, String path) throws IOException {
        // The stream is opened first, so a failing open throws before any field changes and
        // listeners hear nothing.
        recordOut = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(path)));
        this.recordId = recordId;
        recordPath = path;
        recordSamples = 0;
        // Listeners are told while the lock is held, so no onRecordSamples for this id can come
        // before onRecordStart.
        for (Listener l : listeners) {
            l.onRecordStart(recordId);
        }
    }

    /** Ends the running record, if any, and reports what it wrote. */
    public void stopRecord() throws IOException {
        RecordResult result = new RecordResult();
        synchronized (this) {
            if (recordOut == null) {
                return;
            }
            DataOutputStream out = recordOut;
            // Cleared before close, so addSamples stops writing even if close throws; closing
            // flushes the buffer, and the file length read below depends on that.
            recordOut = null;
            out.close();
            result.id = recordId;
            result.items = Collections.singletonList(recordPath);
            // Whole seconds by integer division: 15000 samples at 500 Hz give 30, and 14999 give
            // 29.
            result.duration = (int) (recordSamples / EcgSettings.getInstance().getEcgSampleRate());
            result.size = new File(recordPath).length();
        }
        for (Listener l : listeners) {
            l.onRecordEnd(result);
        }
    }

    /** Stops taking the stream: processing starts afresh with the next link. */
    public void stop() {
        // Only the processor is reset; the channel, the listeners and a running record are left as
        // they are.
        processor.reset();
    }

    /** Lets go of the channel. */
    public void release() {
        channel = null;
    }
}
