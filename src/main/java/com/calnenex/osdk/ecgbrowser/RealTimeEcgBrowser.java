package com.calnenex.osdk.ecgbrowser;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * The real-time waveform view: ECG paper (1 mm and 5 mm lines) and one lead's trace at a speed in
 * mm/s and a gain in mm/mV. Samples come in from the device's thread; the trace sweeps from left
 * to right and wraps, the newest samples overwriting the oldest behind a small gap.
 */
public class RealTimeEcgBrowser extends View {
    protected EcgBrowserInteractive interactive;
    protected float speed = 25f;
    protected float gain = 10f;
    protected int sample = 200;
    /** Screen pixels per millimetre; from the display until setScreenDPI gives the screen. */
    protected float pxPerMm;
    private final Paint tracePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** One screen of samples, written round at pos; filled counts the written ones. */
    private int[] ring = new int[0];
    private int pos;
    private int filled;
    private boolean showFps;
    private long fpsStart;
    private int frames;
    private int fps;

    public RealTimeEcgBrowser(Context context) {
        this(context, null);
    }

    public RealTimeEcgBrowser(Context context, AttributeSet attrs) {
        super(context, attrs);
        pxPerMm = getResources().getDisplayMetrics().xdpi / 25.4f;
        tracePaint.setColor(Color.BLACK);
        tracePaint.setStrokeWidth(2);
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().density);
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
        postInvalidate();
    }

    public void setSample(int sample) {
        this.sample = sample;
        postInvalidate();
    }

    public void showFps(boolean show) {
        showFps = show;
        fpsStart = SystemClock.uptimeMillis();
        frames = 0;
    }

    public synchronized void clearEcg() {
        pos = 0;
        filled = 0;
        postInvalidate();
    }

    /** Scales millimetres to pixels from the screen's diagonal in inches and its size in pixels. */
    public void setScreenDPI(float screenInch, int widthPixels, int heightPixels) {
        pxPerMm = (float) (Math.hypot(widthPixels, heightPixels) / screenInch / 25.4);
        postInvalidate();
    }

    /** Samples in microvolts, one lead, from any thread. */
    public synchronized void addEcg(int[] samples) {
        fitRing();
        if (ring.length == 0) {
            return; // not laid out yet: nothing to show them on
        }
        for (int value : samples) {
            ring[pos] = value;
            pos = (pos + 1) % ring.length;
            filled = Math.min(filled + 1, ring.length);
        }
        postInvalidate();
    }

    /** Samples that fit across the view at the current speed, rate and scale. */
    protected int windowSamples() {
        return (int) (getWidth() / (pxPerMm * speed) * sample);
    }

    /** A new screen size, speed or rate starts the sweep again. */
    private void fitRing() {
        int size = windowSamples();
        if (ring.length != size) {
            ring = new int[size];
            pos = 0;
            filled = 0;
        }
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        drawPaper(canvas, getWidth(), getHeight(), pxPerMm);
        fitRing();
        // Behind the newest sample a gap of 0.1 s is left blank.
        int gap = sample / 10;
        drawTrace(canvas, ring, 0, pos, 0, getHeight() / 2f);
        if (pos + gap < filled) {
            drawTrace(canvas, ring, pos + gap, filled, (pos + gap) * pxPerMm * speed / sample, getHeight() / 2f);
        }
        if (showFps) {
            frames++;
            long now = SystemClock.uptimeMillis();
            if (now - fpsStart >= 1000) {
                fps = (int) (frames * 1000 / (now - fpsStart));
                frames = 0;
                fpsStart = now;
            }
            canvas.drawText(fps + " fps", 4, textPaint.getTextSize(), textPaint);
        }
    }

    /** Traces data[from..to) starting at x, 0 µV at baseY, with this view's speed, gain and rate. */
    protected void drawTrace(Canvas canvas, int[] data, int from, int to, float x, float baseY) {
        drawTrace(canvas, data, from, to, x, baseY, pxPerMm * speed / sample, pxPerMm * gain / 1000f, tracePaint);
    }

    /** Traces data[from..to): dx pixels per sample, dy pixels per microvolt. */
    public static void drawTrace(Canvas canvas, int[] data, int from, int to, float x, float baseY,
                                 float dx, float dy, Paint paint) {
        if (to - from < 2) {
            return;
        }
        float[] lines = new float[(to - from - 1) * 4];
        for (int i = from, j = 0; i < to - 1; i++, j += 4) {
            lines[j] = x + (i - from) * dx;
            lines[j + 1] = baseY - data[i] * dy;
            lines[j + 2] = lines[j] + dx;
            lines[j + 3] = baseY - data[i + 1] * dy;
        }
        canvas.drawLines(lines, paint);
    }

    /** ECG paper over width x height pixels from the canvas origin: 1 mm lines, every fifth darker. */
    public static void drawPaper(Canvas canvas, float width, float height, float pxPerMm) {
        canvas.drawColor(Color.WHITE);
        Paint minor = new Paint();
        minor.setColor(Color.rgb(255, 210, 210));
        Paint major = new Paint();
        major.setColor(Color.rgb(240, 120, 120));
        for (int i = 0; i * pxPerMm <= width; i++) {
            canvas.drawLine(i * pxPerMm, 0, i * pxPerMm, height, i % 5 == 0 ? major : minor);
        }
        for (int i = 0; i * pxPerMm <= height; i++) {
            canvas.drawLine(0, i * pxPerMm, width, i * pxPerMm, i % 5 == 0 ? major : minor);
        }
    }
}
