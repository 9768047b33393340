package com.calnenex.osdk.ecgbrowser;

/**
 * Told when a browser's gain or speed changes; both in tenths (100 = 10 mm/mV, 250 = 25 mm/s).
 */
public interface EcgBrowserInteractive {
    void onChangeGainAndSpeed(int gain, int speed);
}
