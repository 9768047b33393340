/*
 * Accumulates link bytes in one growing buffer and scans it for complete frames, passing each
 * verified frame to FrameProtocol.deliver and keeping any incomplete tail for the next feed call.
 */
package com.dallatec.control.link;

import java.util.Arrays;

/**
 * Finds the frames in the bytes of the link, whatever way they are split, and hands each good one
 * to its FrameProtocol. A frame with a bad checksum is skipped from its first byte, so the search
 * resumes inside it. The StatusSink hears setConnected(true) at the first good frame.
 */
public class FrameParser {
    private final FrameProtocol protocol;
    private StatusSink statusSink;
    private byte[] buffer = new byte[1024];
    private int count;
    private boolean alive;

    public FrameParser(FrameProtocol protocol) {
        this.protocol = protocol;
    }

    public void setListener(StatusSink statusSink) {
        this.statusSink = statusSink;
    }

    public void feed(byte[] data, int length) {
        // Grows to exactly the size needed and never shrinks, so after a large burst the buffer
        // stays large.
        if (count + length > buffer.length) {
            buffer = Arrays.copyOf(buffer, count + length);
        }
        System.arraycopy(data, 0, buffer, count, length);
        count += length;
        int pos = 0;
        // Needs more than the four head bytes, so the byte after n is present before n is read at
        // pos + 3.
        while (count - pos > FrameProtocol.HEAD_SIZE) {
            if (!FrameProtocol.isHead(buffer, pos)) {
                pos++;
                continue;
            }
            // Head, plus two bytes per value, plus one checksum byte: n = 3 gives 4 + 6 + 1 = 11
            // bytes.
            int size = FrameProtocol.HEAD_SIZE + 2 * (buffer[pos + 3] & 0xFF) + 1;
            if (count - pos < size) {
                break;
            }
            // The sum runs from the id at pos + 2 up to, but not including, the checksum byte at
            // pos + size - 1.
            if (FrameProtocol.checksum(buffer, pos + 2, pos + size - 1) != buffer[pos + size - 1]) {
                pos++;
                continue;
            }
            if (!alive) {
                alive = true;
                statusSink.setConnected(true);
            }
            protocol.deliver(buffer, pos);
            pos += size;
        }
        // Moves the unconsumed bytes, either a partial frame or stray bytes not yet scanned, to
        // the front, so the next feed scans from index 0.
        System.arraycopy(buffer, pos, buffer, 0, count - pos);
        count -= pos;
    }
}
