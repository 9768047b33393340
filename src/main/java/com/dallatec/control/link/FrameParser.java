package com.dallatec.control.link;

/**
 * SKELETON: comes with the link issue.
 */
public class FrameParser {
    private final FrameProtocol protocol;
    private StatusSink statusSink;

    public FrameParser(FrameProtocol protocol) {
        this.protocol = protocol;
    }

    public void setListener(StatusSink statusSink) {
        this.statusSink = statusSink;
    }

    public void feed(byte[] data, int length) {
    }
}
