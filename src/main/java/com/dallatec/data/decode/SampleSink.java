package com.dallatec.data.decode;

/**
 * Takes the sample frames of packet types 0, 1 and 2 (EcgDecoder).
 */
public interface SampleSink {
}
