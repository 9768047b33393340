package com.ecgdevice.core;

/**
 * SKELETON: comes with the real-time issue.
 */
public class EcgProcessor {

    public void configure(EcgSettings.Config config) {
    }

    public void reset() {
    }
}
