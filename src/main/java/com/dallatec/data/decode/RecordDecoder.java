package com.dallatec.data.decode;

/**
 * SKELETON: comes with the link issue.
 */
public final class RecordDecoder {

    public static void NumADDR(ControlSink sink, byte[] payload) {
    }
}
