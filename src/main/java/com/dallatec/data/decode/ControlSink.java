package com.dallatec.data.decode;

/**
 * Takes the record addresses of packet type 21 (RecordDecoder).
 */
public interface ControlSink {
}
