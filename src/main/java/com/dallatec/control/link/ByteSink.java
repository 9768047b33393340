/*
 * Callback for raw link input; the length lets a caller pass a larger, reused read buffer.
 */
package com.dallatec.control.link;

/**
 * Takes raw bytes from the link; only the first length bytes count.
 */
public interface ByteSink {
    void onData(byte[] data, int length);
}
