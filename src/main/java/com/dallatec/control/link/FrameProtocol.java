/*
 * Holds the frame layout shared by both directions: encode builds outgoing frames, FrameParser
 * uses isHead and checksum to check incoming ones, and deliver unpacks each checked frame for the
 * single AcqListener set through setListener.
 */
package com.dallatec.control.link;

/**
 * The wire format of the recorder link, both directions: {@code 0xA5 0x5A id n v1..vn cs}, n
 * 16-bit big-endian values, cs the low byte of the sum of the bytes from id to the last value
 * byte. Frames found by FrameParser are decoded here for the listener.
 */
public class FrameProtocol {
    /**
     * Two marker bytes, then the id and the value count; values start at offset 4.
     */
    static final int HEAD_SIZE = 4;
    AcqListener listener;

    public void setListener(AcqListener listener) {
        this.listener = listener;
    }

    /**
     * One frame of the given id and values.
     */
    public static byte[] encode(int id, short... values) {
        byte[] frame = new byte[HEAD_SIZE + 2 * values.length + 1];
        frame[0] = (byte) 0xA5;
        frame[1] = 0x5A;
        frame[2] = (byte) id;
        frame[3] = (byte) values.length;
        for (int i = 0; i < values.length; i++) {
            // Big-endian: 0x1234 is written as 0x12 then 0x34, and each cast keeps only the low
            // byte.
            frame[HEAD_SIZE + 2 * i] = (byte) (values[i] >> 8);
            frame[HEAD_SIZE + 2 * i + 1] = (byte) values[i];
        }
        frame[frame.length - 1] = checksum(frame, 2, frame.length - 1);
        return frame;
    }

    /**
     * The low byte of the sum of data[from] .. data[to - 1].
     */
    static byte checksum(byte[] data, int from, int to) {
        int sum = 0;
        for (int i = from; i < to; i++) {
            sum += data[i] & 0xFF;
        }
        // Each byte is masked to 0..255 so it never adds a negative amount, and the cast keeps the
        // sum modulo 256: 0xF0 + 0x20 = 0x110 gives 0x10.
        return (byte) sum;
    }

    static boolean isHead(byte[] data, int pos) {
        return data[pos] == (byte) 0xA5 && data[pos + 1] == 0x5A;
    }

    /**
     * Hands the checked frame starting at data[pos] to the listener as its id and values.
     */
    void deliver(byte[] data, int pos) {
        short[] values = new short[data[pos + 3] & 0xFF];
        for (int i = 0; i < values.length; i++) {
            int at = pos + HEAD_SIZE + 2 * i;
            // The high byte keeps its sign and the low byte is masked, so FF 38 decodes to -200.
            values[i] = (short) ((data[at] << 8) | (data[at + 1] & 0xFF));
        }
        listener.handleCommand(data[pos + 2] & 0xFF, values);
    }
}
