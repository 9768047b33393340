package com.calnenex.counter;

/**
 * SKELETON: comes with the link issue.
 */
public class DataCounter {
    private final String name;

    public DataCounter(String name) {
        this.name = name;
    }

    public void setPeriod(int seconds) {
    }

    public void pause() {
    }

    public void reset() {
    }

    public void add(int count) {
    }
}
