package com.dramevik.lawcase.snapo.utils;

import android.graphics.Bitmap;

/**
 * SKELETON: comes with the review issue.
 */
public class EcgPicHelper {
    public String name;
    public String hr;
    public String gender;
    public String age;
    public String measureTime;
    public int ecgSampleHz;

    public EcgPicHelper(int dpi) {
    }

    public Bitmap drawEcgBitmap(int[] ecg) {
        return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
    }

    public boolean saveBitmapWithPng(String path, Bitmap bitmap) {
        return false;
    }
}
