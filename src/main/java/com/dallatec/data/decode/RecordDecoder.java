/*
 * Walks a type 21 payload entry by entry in big-endian order through a DataInputStream. It returns
 * at once when the payload or the sink is null, and a read error is printed rather than thrown to
 * the caller.
 */
package com.dallatec.data.decode;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public final class RecordDecoder {

    public static void decodeAddresses(ControlSink sink, byte[] payload) {
        if (payload == null || sink == null) {
            return;
        }

        DataInputStream dis = new DataInputStream(new ByteArrayInputStream(payload));
        try {
            // Each entry is a record number (short) and its address (int), six bytes; a shorter
            // tail throws EOFException, caught below.
            while (dis.available() > 0) {
                dis.readShort();
                dis.readInt();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
