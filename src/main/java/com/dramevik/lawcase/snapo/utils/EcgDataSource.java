/*
 * A growable in-memory sample store read by the SDK's ECG browser. The device thread appends
 * through addPackage while readers take the duration or a copy of the samples, all under the
 * object's lock. EcgFile writes a store to disk and rebuilds one from a file.
 */
package com.dramevik.lawcase.snapo.utils;

import com.calnenex.osdk.ecgbrowser.DataSourceEcgBrowser;

import java.util.Arrays;

/**
 * One lead of ECG samples in microvolts, with the time of its first sample and its sample rate.
 */
public class EcgDataSource implements DataSourceEcgBrowser.DataSourceReader {
    private final long startTime;
    private final int sample;
    /**
     * Starts at 1024 ints; count marks how much of the array is filled.
     */
    private int[] data = new int[1024];
    private int count;

    public EcgDataSource(long startTime, int sample) {
        this.startTime = startTime;
        this.sample = sample;
    }

    /** Appends samples; called from the device's thread while a record runs. */
    public synchronized void addPackage(int[] samples) {
        if (count + samples.length > data.length) {
            // Doubles the array, or grows it further to fit a large burst: 1024 held plus 3000 new
            // gives max(2048, 4024) = 4024.
            data = Arrays.copyOf(data, Math.max(data.length * 2, count + samples.length));
        }
        System.arraycopy(samples, 0, data, count, samples.length);
        count += samples.length;
    }

    public long getDataStartTime() {
        return startTime;
    }

    /** Whole seconds of data. */
    @Override
    public synchronized int getSeconds() {
        // Integer division drops any partial second: 2600 samples at 250 Hz give 10.
        return count / sample;
    }

    @Override
    public int getSample() {
        return sample;
    }

    /** The samples of the lead; there is one lead. */
    @Override
    public synchronized int[] getInterceptEcgData(int lead) {
        // Returns a copy, so callers never hold the internal array that later appends replace or
        // overwrite.
        return Arrays.copyOf(data, count);
    }
}
