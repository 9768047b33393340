/*
 * Accumulates counts from add. Once a full period has passed since the period's first count, it
 * logs count*1000/elapsed under the counter's name and starts a new period. pause stops counting
 * until reset.
 */
package com.calnenex.counter;

import android.util.Log;

/**
 * Counts what a link delivers and logs the rate per second at the end of each period.
 */
public class DataCounter {
    private final String name;
    private int periodS = 1;
    private long count;
    private long startMs;
    private boolean paused;

    public DataCounter(String name) {
        this.name = name;
    }

    public void setPeriod(int seconds) {
        periodS = seconds;
    }

    /**
     * Counts nothing until reset.
     */
    public void pause() {
        paused = true;
    }

    /**
     * Drops the running period and counts again.
     */
    public void reset() {
        count = 0;
        startMs = 0;
        paused = false;
    }

    public void add(int count) {
        if (paused) {
            return;
        }
        long now = System.currentTimeMillis();
        // startMs of 0 marks that no period is running, so the first add after construction or
        // reset starts the clock.
        if (startMs == 0) {
            startMs = now;
        }
        this.count += count;
        long elapsed = now - startMs;
        if (elapsed >= periodS * 1000L) {
            // Example: 2500 items over 1250 ms logs 2000/s; dividing by the real elapsed time
            // rather than the period keeps a late call accurate.
            Log.d(name, this.count * 1000 / elapsed + "/s over " + elapsed + " ms");
            this.count = 0;
            startMs = now;
        }
    }
}
