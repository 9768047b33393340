package com.dallatec.data.decode;

/**
 * Takes the triples of packet type 22 (TripleDecoder).
 */
public interface TripleSink {
}
