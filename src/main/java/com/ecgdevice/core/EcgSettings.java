/*
 * Holds the process-wide acquisition settings and turns them into a Config snapshot for
 * EcgProcessor.configure. EcgDevice.onConnected stores the recorder's rate here before
 * configuring, and setInstance can swap the whole object. The acceleration rate and the scale are
 * fixed values.
 */
package com.ecgdevice.core;

/**
 * How the device's data is taken: the ECG and acceleration sample rates, the waveform scale and the
 * baseline filter switch, handed to the processor as a Config.
 */
public class EcgSettings {
    private static EcgSettings instance = new EcgSettings();

    /** The options the processor takes (EcgCore.setConfig). */
    public static class Config {
        public boolean baseLine = true;
        public int sampleRate = 500;
    }

    private int ecgSampleRate = 500;
    private boolean baseLine = true;

    public static EcgSettings getInstance() {
        return instance;
    }

    public static void setInstance(EcgSettings settings) {
        instance = settings;
    }

    public int getEcgSampleRate() {
        return ecgSampleRate;
    }

    /** The recorder's own rate, as it reports it when connected. */
    public void setEcgSampleRate(int ecgSampleRate) {
        // Not passed on by itself: the processor sees the new rate only at its next configure.
        this.ecgSampleRate = ecgSampleRate;
    }

    public int getAccSampleRate() {
        return 25;
    }

    public float getScale() {
        return 1f;
    }

    /** A copy of these settings with the baseline filter switched on or off. */
    public EcgSettings withBaseLine(boolean on) {
        // Returns a new object; this one is left unchanged and the copy is not installed.
        EcgSettings settings = new EcgSettings();
        settings.ecgSampleRate = ecgSampleRate;
        settings.baseLine = on;
        return settings;
    }

    public Config getConfig() {
        // Builds a fresh Config on each call, so later changes to it do not touch these settings.
        Config config = new Config();
        config.baseLine = baseLine;
        config.sampleRate = ecgSampleRate;
        return config;
    }
}
