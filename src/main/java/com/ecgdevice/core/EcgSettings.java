package com.ecgdevice.core;

/**
 * SKELETON: comes with the real-time issue.
 */
public class EcgSettings {
    private static EcgSettings instance = new EcgSettings();

    /** The options the processor takes (EcgCore.setConfig). */
    public static class Config {
        public boolean baseLine = true;
        public int sampleRate = 500;
    }

    public static EcgSettings getInstance() {
        return instance;
    }

    public static void setInstance(EcgSettings settings) {
        instance = settings;
    }

    public int getEcgSampleRate() {
        return 500;
    }

    public int getAccSampleRate() {
        return 25;
    }

    public float getScale() {
        return 1f;
    }

    public Config getConfig() {
        return new Config();
    }
}
