/*
 * The caller sets the public header fields and ecgSampleHz, calls drawEcgBitmap, and passes the
 * result to saveBitmapWithPng. Every size is in millimetres of paper and becomes pixels through
 * pxPerMm, so the single dpi value scales the whole picture. The grid and the trace are drawn by
 * the SDK browser's static helpers.
 */
package com.dramevik.lawcase.snapo.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.calnenex.osdk.ecgbrowser.RealTimeEcgBrowser;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Draws one lead on ECG paper into a Bitmap at a given resolution (dots per inch), 25 mm/s and
 * 10 mm/mV, in rows of 10 seconds under a header of the fields below, and saves it as PNG.
 */
public class EcgPicHelper {
    private static final float SPEED = 25f;
    private static final float GAIN = 10f;
    private static final int ROW_SECONDS = 10;
    /**
     * Height of one 10 s row; each trace is centred half a row down.
     */
    private static final float ROW_MM = 30f;
    private static final float HEADER_MM = 20f;

    public String name;
    public String hr;
    public String gender;
    public String age;
    public String measureTime;
    public int ecgSampleHz;
    private final float pxPerMm;

    public EcgPicHelper(int dpi) {
        // 25.4 mm per inch: 300 dpi gives about 11.81 px/mm.
        pxPerMm = dpi / 25.4f;
    }

    /** The samples in microvolts at ecgSampleHz; one row per 10 s begun. */
    public Bitmap drawEcgBitmap(int[] ecg) {
        // ecgSampleHz must be positive before drawing, since rowSamples divides the sample count
        // on the next line.
        int rowSamples = ROW_SECONDS * ecgSampleHz;
        // Ceiling division with a floor of one row: 25 s at 250 Hz is 6250 samples at 2500 per
        // row, giving (6250 + 2499) / 2500 = 3 rows; an empty array still gets one row.
        int rows = Math.max(1, (ecg.length + rowSamples - 1) / rowSamples);
        // 10 s at 25 mm/s is 250 mm, which is 2953 px at 300 dpi.
        int width = Math.round(ROW_SECONDS * SPEED * pxPerMm);
        int header = Math.round(HEADER_MM * pxPerMm);
        // 20 mm of header plus 30 mm per row: 3 rows at 300 dpi give 236 + 1063 = 1299 px.
        int height = header + Math.round(rows * ROW_MM * pxPerMm);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
        text.setTextSize(4 * pxPerMm);
        // A field left null prints as the text null.
        canvas.drawText("Name: " + name + "   Gender: " + gender + "   Age: " + age + "   HR: " + hr + " bpm",
                5 * pxPerMm, 8 * pxPerMm, text);
        canvas.drawText("Measured: " + measureTime + "   " + ecgSampleHz + " Hz   " + SPEED + " mm/s   "
                + GAIN + " mm/mV", 5 * pxPerMm, 15 * pxPerMm, text);
        // From here the origin is the top of the paper, so row positions start at 0 below the
        // header.
        canvas.translate(0, header);
        // Keeps the paper grid and the traces out of the header.
        canvas.clipRect(0, 0, width, height - header);
        RealTimeEcgBrowser.drawPaper(canvas, width, height - header, pxPerMm);
        Paint trace = new Paint(Paint.ANTI_ALIAS_FLAG);
        trace.setColor(Color.BLACK);
        trace.setStrokeWidth(pxPerMm / 4);
        for (int row = 0; row < rows; row++) {
            // Row r draws samples from r × rowSamples up to the next row's start, cut at the array
            // end. Each sample steps SPEED × pxPerMm / ecgSampleHz pixels across, and the vertical
            // scale is GAIN × pxPerMm / 1000 per microvolt, so 1000 µV spans 10 mm.
            RealTimeEcgBrowser.drawTrace(canvas, ecg, row * rowSamples, Math.min(ecg.length, (row + 1) * rowSamples),
                    0, (row + 0.5f) * ROW_MM * pxPerMm, SPEED * pxPerMm / ecgSampleHz, GAIN * pxPerMm / 1000f, trace);
        }
        return bitmap;
    }

    /** False when the file could not be written. */
    public boolean saveBitmapWithPng(String path, Bitmap bitmap) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            // Returns the result of compress; PNG is lossless, so the quality value has no effect,
            // and try-with-resources closes the file on both paths.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return false;
        }
    }
}
