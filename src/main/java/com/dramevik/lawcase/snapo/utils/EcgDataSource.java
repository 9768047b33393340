package com.dramevik.lawcase.snapo.utils;

import com.calnenex.osdk.ecgbrowser.DataSourceEcgBrowser;

/**
 * SKELETON: one lead of ECG samples with its start time and rate; comes with the review issue.
 */
public class EcgDataSource implements DataSourceEcgBrowser.DataSourceReader {
    private final long startTime;
    private final int sample;

    public EcgDataSource(long startTime, int sample) {
        this.startTime = startTime;
        this.sample = sample;
    }

    public void addPackage(int[] samples) {
    }

    public long getDataStartTime() {
        return startTime;
    }

    @Override
    public int getSeconds() {
        return 0;
    }

    @Override
    public int getSample() {
        return sample;
    }

    @Override
    public int[] getInterceptEcgData(int lead) {
        return new int[0];
    }
}
