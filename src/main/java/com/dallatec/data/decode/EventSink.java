package com.dallatec.data.decode;

/**
 * Takes the events of packet type 25 (EventDecoder).
 */
public interface EventSink {
}
