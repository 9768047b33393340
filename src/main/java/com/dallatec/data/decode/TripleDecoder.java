/*
 * Steps through a payload in 6-byte groups of three big-endian shorts, and does nothing when the
 * payload or the sink is null.
 */
package com.dallatec.data.decode;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public final class TripleDecoder {

    public static void decodeTriples(TripleSink sink, byte[] payload) {
        if (payload == null || sink == null) {
            return;
        }

        ByteArrayInputStream bis = new ByteArrayInputStream(payload);
        DataInputStream dis = new DataInputStream(bis);
        try {
            // A length that is not a multiple of 6 ends in EOFException, which is printed.
            while (dis.available() > 0) {
                dis.readShort();
                dis.readShort();
                dis.readShort();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
