/*
 * Walks an event payload as tagged entries, reading each tag's value with the width that the tag
 * fixes.
 */
package com.dallatec.data.decode;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public final class EventDecoder  {
    public static void decodeEvents(EventSink sink, byte[] payload) {
        if (payload == null || sink == null) {
            return;
        }

        ByteArrayInputStream bis = new ByteArrayInputStream(payload);
        DataInputStream dis = new DataInputStream(bis);

        try {
            // each entry is a tag byte followed by its value; the values are read and skipped
            while (dis.available() > 0) {
                // Tags 0 and 3 take one byte, tag 2 one short, and tags 1 and 4 two shorts
                // combined by ShortPairCodec.pack. Any other tag consumes no value, so the byte
                // after it is read as the next tag, and a truncated value ends the loop with
                // EOFException.
                int eventType = dis.readByte();
                switch (eventType) {
                    case 0:
                    case 3:
                        dis.readByte();
                        break;
                    case 2:
                        dis.readShort();
                        break;
                    case 1:
                        ShortPairCodec.pack(dis.readShort(), dis.readShort());
                        break;
                    case 4:
                        ShortPairCodec.pack(dis.readShort(), dis.readShort());
                        break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
