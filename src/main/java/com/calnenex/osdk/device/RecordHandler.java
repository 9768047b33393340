package com.calnenex.osdk.device;

import com.calnenex.osdk.EcgOpenApiCallback;
import com.calnenex.osdk.beans.CollectErr;
import com.calnenex.osdk.beans.Record;
import com.calnenex.osdk.beans.RecordItem;
import com.ecgdevice.core.EcgDevice;
import com.ecgdevice.core.EcgSettings;
import com.ecgdevice.record.RecordResult;

/**
 * Runs a record's course for the app's RecordCallback: its start, a count each second of samples,
 * the stop at the mode's length, keeping it through RecordSession, its end and its statistics.
 * Each beat counts in one heart-rate class (below 60, 60 to 100, above 100 bpm) and one rhythm
 * class (rrIndicator 90 % and up regular, 80 to 89 % slightly irregular, below 80 % irregular).
 */
public class RecordHandler implements EcgDevice.Listener {
    private static final RecordHandler instance = new RecordHandler();
    private volatile EcgOpenApiCallback.RecordCallback callback;
    private volatile int seconds;
    private boolean running;
    private int second;
    private final int[] rateBeats = new int[3];
    private final int[] rhythmBeats = new int[3];
    private long rrSum;

    public static RecordHandler getInstance() {
        return instance;
    }

    public void setCallback(EcgOpenApiCallback.RecordCallback callback) {
        this.callback = callback;
    }

    /** The next record's length in seconds; 0 runs until stopped. */
    public void setSeconds(int seconds) {
        this.seconds = seconds;
    }

    public void startFailed(CollectErr err) {
        if (callback != null) {
            callback.startFailed(err);
        }
    }

    @Override
    public void onRecordStart(long recordId) {
        synchronized (this) {
            running = true;
            second = 0;
            rrSum = 0;
            for (int i = 0; i < 3; i++) {
                rateBeats[i] = 0;
                rhythmBeats[i] = 0;
            }
        }
        if (callback != null) {
            callback.recordStart(String.valueOf(recordId));
        }
    }

    @Override
    public void onHeartRate(int bpm, int rrMs) {
        int indicator = EcgDevice.getInstance().getProcessor().rrIndicator(rrMs);
        synchronized (this) {
            if (running) {
                rateBeats[bpm < 60 ? 0 : bpm <= 100 ? 1 : 2]++;
                rhythmBeats[indicator >= 90 ? 0 : indicator >= 80 ? 1 : 2]++;
                rrSum += rrMs;
            }
        }
    }

    @Override
    public void onRecordSamples(long recordId, long samples) {
        int now = (int) (samples / EcgSettings.getInstance().getEcgSampleRate());
        synchronized (this) {
            if (now <= second) {
                return;
            }
            second = now;
        }
        if (callback != null) {
            callback.recordTime(now);
        }
        if (seconds > 0 && now >= seconds) {
            DeviceController.stopRecording();
        }
    }

    @Override
    public void onRecordEnd(RecordResult result) {
        for (String path : result.items) {
            RecordItem item = new RecordItem();
            item.recordId = String.valueOf(result.id);
            item.filePath = path;
            RecordSession.addItem(item);
        }
        Record record = RecordSession.finishRecord(result);
        int beats;
        int[] rates;
        int[] rhythms;
        int average;
        synchronized (this) {
            running = false;
            beats = rateBeats[0] + rateBeats[1] + rateBeats[2];
            rates = shares(rateBeats, beats);
            rhythms = shares(rhythmBeats, beats);
            average = beats == 0 ? 0 : Math.round(60000f * beats / rrSum);
        }
        // 1 regular, 3 irregular when a tenth of the beats are, 2 otherwise
        int type = rhythms[2] >= 10 ? 3 : rhythms[0] >= 90 ? 1 : 2;
        if (callback != null) {
            callback.recordEnd(record == null ? null : record.id);
            callback.recordStatistics(record == null ? null : result.items.get(0), average, rates, rhythms, type);
        }
    }

    private static int[] shares(int[] counts, int total) {
        int[] shares = new int[3];
        for (int i = 0; i < 3 && total > 0; i++) {
            shares[i] = Math.round(100f * counts[i] / total);
        }
        return shares;
    }
}
