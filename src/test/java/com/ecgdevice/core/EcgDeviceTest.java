/*
 * Checks EcgDevice's heart-rate detection and baseline filter by feeding it synthetic ECG, reading
 * results through a listener that keeps the last rate, RR interval and sample. ecg and feed are
 * public because the fragment tests use them too. The device is one shared instance, and each test
 * configures it before feeding.
 */
package com.ecgdevice.core;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class EcgDeviceTest {
    private final EcgDevice device = EcgDevice.getInstance();
    private final int[] last = new int[3];

    /** A synthetic ECG: 1 mV R waves 40 ms wide, their intervals (ms) cycling through rr, on a 0.3 Hz wander. */
    public static short[] ecg(int rate, int seconds, int... rr) {
        short[] s = new short[rate * seconds];
        for (int i = 0; i < s.length; i++) {
            s[i] = (short) (300 * Math.sin(2 * Math.PI * 0.3 * i / rate));
        }
        // w is 20 ms of samples and is the half-width of each triangular R wave. At 500 Hz that is
        // 10, so a wave spans 21 samples and peaks at 1000.
        int w = rate / 50;
        double t = 0.3 * rate;
        // The first R peak is at 0.3 s, and the loop stops before a wave could run past the end.
        // At 500 Hz with rr 1000, peaks fall at samples 150, 650, 1150 and so on.
        for (int k = 0; t < s.length - w; t += rr[k++ % rr.length] * rate / 1000.0) {
            for (int i = -w; i <= w; i++) {
                s[(int) Math.round(t) + i] += 1000 * (w - Math.abs(i)) / w;
            }
        }
        return s;
    }

    /** Feeds the samples in packets of 25, as fast as it can. */
    public static void feed(short[] s) {
        for (int i = 0; i < s.length; i += 25) {
            EcgDevice.getInstance().addSamples(Arrays.copyOfRange(s, i, Math.min(i + 25, s.length)));
        }
    }

    private void listen() {
        device.addListener(new EcgDevice.Listener() {
            public void onHeartRate(int bpm, int rrMs) {
                last[0] = bpm;
                last[1] = rrMs;
            }

            public void onEcg(int[] samples) {
                last[2] = samples[samples.length - 1];
            }
        });
    }

    @Test
    public void detectedRateMatchesTheEcgsRate() {
        listen();
        for (int[] c : new int[][]{{250, 40}, {500, 75}, {500, 180}}) {
            device.onConnected(c[0]);
            feed(ecg(c[0], 12, Math.round(60000f / c[1])));
            // The rate must be within 1 bpm, and the RR interval within one sample period plus 1
            // ms: at 75 bpm and 500 Hz, that is 800 ± 3 ms.
            assertEquals(c[1], last[0], 1);
            assertEquals(60000f / c[1], last[1], 1000f / c[0] + 1);
            // A steady rhythm gives an indicator of 100.
            assertEquals(100, device.getProcessor().rrIndicator(last[1]));
        }
    }

    @Test
    public void baselineFilterRemovesAnOffsetOnlyWhenOn() {
        listen();
        short[] step = new short[2500];
        Arrays.fill(step, 500, step.length, (short) 1000);
        EcgSettings.Config config = new EcgSettings.Config();
        config.baseLine = false;
        device.getProcessor().configure(config);
        feed(step);
        // Unfiltered, the last sample keeps the step's 1000. With the default config, the filter
        // has removed the offset by the last sample.
        assertEquals(1000, last[2]);
        device.getProcessor().configure(new EcgSettings.Config());
        feed(step);
        assertEquals(0, last[2]);
    }
}
