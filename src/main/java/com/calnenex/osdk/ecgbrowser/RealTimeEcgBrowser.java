package com.calnenex.osdk.ecgbrowser;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The real-time waveform view. SKELETON: drawing comes with the real-time issue.
 */
public class RealTimeEcgBrowser extends View {
    protected EcgBrowserInteractive interactive;
    protected float speed = 25f;
    protected float gain = 10f;
    protected int sample = 200;

    public RealTimeEcgBrowser(Context context) {
        super(context);
    }

    public RealTimeEcgBrowser(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEcgBrowserInteractive(EcgBrowserInteractive interactive) {
        this.interactive = interactive;
    }

    public void setSpeedAndGain(float speed, float gain) {
        this.speed = speed;
        this.gain = gain;
        if (interactive != null) {
            interactive.onChangeGainAndSpeed(Math.round(gain * 10), Math.round(speed * 10));
        }
    }

    public void setSample(int sample) {
        this.sample = sample;
    }

    public void showFps(boolean show) {
    }

    public void clearEcg() {
    }

    public void setScreenDPI(float screenInch, int widthPixels, int heightPixels) {
    }

    /** Samples in microvolts, one lead, from any thread. */
    public void addEcg(int[] samples) {
    }
}
