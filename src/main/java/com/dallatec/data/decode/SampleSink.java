package com.dallatec.data.decode;

/**
 * SKELETON: comes with the link issue.
 */
public interface SampleSink {
}
