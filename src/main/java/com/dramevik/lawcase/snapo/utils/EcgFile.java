/*
 * Writes an EcgDataSource to disk and reads it back. write takes one copy of the samples, writes
 * the header and then the samples, and checks the resulting file length. read parses the same
 * order and loads the samples into a new source with a single addPackage.
 */
package com.dramevik.lawcase.snapo.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The .ecg file: a header (start time in ms as a long, sample rate and sample count as ints) and
 * the samples of one lead in microvolts (ints), all big-endian.
 */
public class EcgFile {
    /**
     * A long of 8 bytes plus two ints of 4 bytes each.
     */
    private static final int HEADER_BYTES = 16;

    /** True when the whole recording was written. */
    public static boolean write(File file, EcgDataSource source) throws IOException {
        // The single copy ties the count in the header to the samples that follow, even if more
        // samples are appended meanwhile.
        int[] samples = source.getInterceptEcgData(0);
        DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
        try {
            out.writeLong(source.getDataStartTime());
            out.writeInt(source.getSample());
            out.writeInt(samples.length);
            for (int value : samples) {
                out.writeInt(value);
            }
        } finally {
            // Closing flushes the buffered stream, which must happen before the length check
            // below.
            out.close();
        }
        // Example: 7500 samples give 16 + 4 × 7500 = 30016 bytes; the 4L keeps the product in long
        // arithmetic.
        return file.length() == HEADER_BYTES + 4L * samples.length;
    }

    public static EcgDataSource read(File file) throws IOException {
        // The stream overload closes this FileInputStream when it finishes.
        return read(new FileInputStream(file));
    }

    /** Reads and closes the stream; a header that is no .ecg header or a short file throws. */
    public static EcgDataSource read(InputStream in) throws IOException {
        DataInputStream data = new DataInputStream(new BufferedInputStream(in));
        try {
            long startTime = data.readLong();
            int sample = data.readInt();
            int count = data.readInt();
            // A rate of 0 or less would break the division in getSeconds, and a negative count
            // would fail the array allocation.
            if (sample <= 0 || count < 0) {
                throw new IOException("not an .ecg file");
            }
            // A file holding fewer than count ints ends in an EOFException from readInt; any bytes
            // after the last sample are never read.
            int[] samples = new int[count];
            for (int i = 0; i < count; i++) {
                samples[i] = data.readInt();
            }
            EcgDataSource source = new EcgDataSource(startTime, sample);
            source.addPackage(samples);
            return source;
        } finally {
            // Closing the DataInputStream also closes the stream passed in.
            data.close();
        }
    }
}
