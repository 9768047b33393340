/*
 * Builds one DeviceInfo from a tagged payload and hands it to the InfoSink once the whole payload
 * has been read. Each entry is a signed tag byte followed by a value whose width depends on the
 * tag.
 */
package com.dallatec.data.decode;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public final class InfoDecoder{

    public static void decodeInfo(InfoSink infoSink, byte[] payload) {
        if (payload == null || infoSink == null) {
            return;
        }

        ByteArrayInputStream bis = new ByteArrayInputStream(payload);
        DataInputStream dis = new DataInputStream(bis);

        try {
            // A new object is made on each call. Fields whose tags are absent keep whatever
            // DeviceInfo initialises them to, and a repeated tag overwrites the earlier value.
            DeviceInfo info = new DeviceInfo();
            while (dis.available() > 0) {
                // Tags 3, 24 and 36 carry one byte, tags 0 and 34 two shorts, and every other
                // listed tag one short. A tag with no case consumes nothing, so the following byte
                // is read as a tag, and tag bytes of 128 or more read as negative and match no
                // case.
                int param = dis.readByte();
                switch (param) {
                    case 0:
                        info.timeOffset = ShortPairCodec.pack(dis.readShort(), dis.readShort());
                        break;
                    case 1:
                        info.mainIndex = dis.readShort();
                        break;
                    case 2:
                        info.subIndex = dis.readShort();
                        break;
                    case 3:
                        info.sensitivity = dis.readByte();
                        break;
                    case 24:
                        info.paperSpeed = dis.readByte();
                        break;
                    case 6:
                        info.leadCount = dis.readShort();
                        break;
                    case 11:
                        info.currentLead = dis.readShort();
                        break;
                    case 12:
                        info.leadId = dis.readShort();
                        break;
                    case 8:
                        info.version = dis.readShort();
                        break;
                    case 13:
                        info.batteryVoltage = dis.readShort();
                        break;
                    case 14:
                        info.maxAmplitude = dis.readShort();
                        break;
                    case 15:
                        info.leadRow = dis.readShort();
                        break;
                    case 16:
                        info.leadCol = dis.readShort();
                        break;
                    case 19:
                        info.avgRespIndex = dis.readShort();
                        break;
                    case 20:
                        info.bloodOxygen = dis.readShort();
                        break;
                    case 21:
                        info.pulseRate = dis.readShort();
                        break;
                    case 22:
                        info.filterInd = dis.readShort();
                        break;
                    case 32:
                        info.timeDelta = dis.readShort();
                        break;
                    case 17:
                        info.rIndex = dis.readShort();
                        break;
                    case 18:
                        info.valleyIndex = dis.readShort();
                        break;
                    case 33:
                        info.freq = dis.readShort();
                        break;
                    case 36:
                        info.qAmplitudeLevel = dis.readByte();
                        break;
                    case 34:
                        // The two shorts form a 30-bit value whose bit 29 is the sign; for
                        // example, 0x7FFF and 0x7FFF pack to 0x3FFFFFFF, which becomes -1.
                        info.qAmplitude = ShortPairCodec.signExtend(ShortPairCodec.pack(dis.readShort(), dis.readShort()));
                        break;
                }
            }
            // Reached only if every read succeeded; a truncated payload throws EOFException first,
            // and the sink then receives nothing.
            infoSink.onDeviceInfo(info);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
