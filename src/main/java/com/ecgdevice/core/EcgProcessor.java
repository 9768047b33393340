/*
 * Turns raw lead samples into a baseline-free signal and R-wave events. filter() runs a
 * first-order high-pass whose state carries from call to call. detect() keeps ring buffers of
 * recent samples and slopes, a decaying peak, and the last eight RR intervals that getHeartRate
 * and rrIndicator average. Every public method is synchronized on the instance, configure and
 * reset drop all learned state, and callers feed filter's output into detect one sample at a time.
 */
package com.ecgdevice.core;

/**
 * Processes one ECG lead: the baseline filter (a 0.5 Hz high-pass, switched by Config.baseLine) and
 * R-wave detection giving the RR interval, the heart rate and the rhythm indicator.
 */
public class EcgProcessor {
    /** RR intervals averaged for the heart rate and the rhythm indicator. */
    private static final int AVERAGE_BEATS = 8;

    private boolean baseLine = true;
    private int sampleRate = 500;

    // baseline filter: y[n] = a * (y[n-1] + x[n] - x[n-1])
    private double alpha;
    private boolean primed;
    private int lastIn;
    private double lastOut;

    // R waves: slopes over 20 ms, summed over 100 ms, rising above 40 % of their decaying peak
    private int[] recent;
    private int[] slopes;
    private long slopeSum;
    private double peak;
    private double decay;
    private boolean above;
    private long count;
    private long lastBeat;
    private final int[] rrs = new int[AVERAGE_BEATS];
    private int rrCount;

    public EcgProcessor() {
        reset();
    }

    public synchronized void configure(EcgSettings.Config config) {
        baseLine = config.baseLine;
        sampleRate = config.sampleRate;
        reset();
    }

    /** Forgets the signal so far: the filter starts again and detection learns for a second. */
    public synchronized void reset() {
        // At 500 Hz, alpha = 1 / (1 + 0.00628) ≈ 0.9938, so slow drift decays while fast changes
        // pass nearly unchanged.
        alpha = 1 / (1 + 2 * Math.PI * 0.5 / sampleRate);
        primed = false;
        lastOut = 0;
        // At 500 Hz a slope looks 10 samples back and 50 slopes are summed; Math.max keeps both
        // buffers usable below 50 Hz.
        recent = new int[Math.max(1, sampleRate / 50)];
        slopes = new int[Math.max(1, sampleRate / 10)];
        slopeSum = 0;
        peak = 0;
        // This per-sample factor halves the peak every 2 * sampleRate samples, that is, every two
        // seconds.
        decay = Math.pow(0.5, 1.0 / (2 * sampleRate));
        above = false;
        count = 0;
        lastBeat = -1;
        rrCount = 0;
    }

    /** The sample with its baseline removed when the filter is on, else as it came. */
    public synchronized int filter(int sample) {
        if (!baseLine) {
            return sample;
        }
        // The first sample is taken as its own predecessor, so the output starts near 0 instead of
        // jumping by the whole offset.
        if (!primed) {
            lastIn = sample;
            primed = true;
        }
        lastOut = alpha * (lastOut + sample - lastIn);
        lastIn = sample;
        return (int) Math.round(lastOut);
    }

    /** Takes the next sample; returns the RR interval in ms when an R wave starts here, else 0. */
    public synchronized int detect(int sample) {
        int i = (int) (count % recent.length);
        // Slopes stay 0 until the ring has been filled once, so the first samples are never
        // compared with empty slots.
        int slope = count >= recent.length ? Math.abs(sample - recent[i]) : 0;
        recent[i] = sample;
        int j = (int) (count % slopes.length);
        slopeSum += slope - slopes[j];
        slopes[j] = slope;
        count++;
        peak = Math.max(slopeSum, peak * decay);
        // A beat needs a rise through the threshold, so the previous sample must have been below
        // it.
        boolean rising = !above;
        above = slopeSum > peak * 0.4;
        // no beat while learning the first second, nor within 200 ms of the last
        if (!above || !rising || count < sampleRate || (lastBeat >= 0 && count - lastBeat < sampleRate / 5)) {
            return 0;
        }
        long previous = lastBeat;
        lastBeat = count;
        if (previous < 0) {
            // The first detected beat only sets the reference, because no RR can be measured yet.
            return 0;
        }
        // Example: beats 400 samples apart at 500 Hz give 400 * 1000 / 500 = 800 ms.
        int rr = (int) ((count - previous) * 1000 / sampleRate);
        rrs[rrCount % AVERAGE_BEATS] = rr;
        rrCount++;
        return rr;
    }

    /** Beats per minute over the last RR intervals; 0 before the first. */
    public synchronized int getHeartRate() {
        int mean = meanRr();
        // A mean of 800 ms gives 60000 / 800 = 75 bpm; 1250 ms gives 48.
        return mean == 0 ? 0 : Math.round(60000f / mean);
    }

    /** How close rr comes to the last intervals' mean, in percent: 100 for a steady rhythm. */
    public synchronized int rrIndicator(int rr) {
        int mean = meanRr();
        // Example: with mean 800, rr 1000 is 25 % off and gives 75; intervals off by 100 % or more
        // are clamped to 0.
        return mean == 0 ? 0 : Math.max(0, 100 - Math.round(100f * Math.abs(rr - mean) / mean));
    }

    private int meanRr() {
        // Before the ring has wrapped only the filled slots count; after that all eight count,
        // whatever order they were written in.
        int n = Math.min(rrCount, AVERAGE_BEATS);
        long sum = 0;
        for (int k = 0; k < n; k++) {
            sum += rrs[k];
        }
        return n == 0 ? 0 : (int) (sum / n);
    }
}
