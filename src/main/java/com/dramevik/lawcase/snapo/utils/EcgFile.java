package com.dramevik.lawcase.snapo.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * SKELETON: the .ecg file format comes with the review issue.
 */
public class EcgFile {

    public static boolean write(File file, EcgDataSource source) throws IOException {
        throw new IOException("not yet");
    }

    public static EcgDataSource read(File file) throws IOException {
        throw new IOException("not yet");
    }

    public static EcgDataSource read(InputStream in) throws IOException {
        throw new IOException("not yet");
    }
}
