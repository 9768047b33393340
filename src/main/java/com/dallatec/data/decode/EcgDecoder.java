/*
 * Routes decoded packets by type byte. Sample types 0 to 2 are read here as big-endian shorts, and
 * types 21, 22, 23 and 25 go to static decoders together with the sink set through the matching
 * setter. onPacket returns false only for types it does not recognise. Sinks may be left unset;
 * the static decoders shown return at once when their sink is null.
 */
package com.dallatec.data.decode;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public final class EcgDecoder implements PacketListener {
    private TripleSink tripleSink;
    private InfoSink infoSink;
    private SampleSink sampleSink;
    private ControlSink controlSink;
    private EventSink eventSink;

    public final void setTripleSink(TripleSink tripleSink) {
        this.tripleSink = tripleSink;
    }

    public final void setInfoSink(InfoSink infoSink){
        this.infoSink = infoSink;
    }

    public final void setSampleSink(SampleSink sampleSink) {
        this.sampleSink = sampleSink;
    }

    public final void setControlSink(ControlSink controlSink) {
        this.controlSink = controlSink;
    }

    public final void setEventSink(EventSink eventSink) {
        this.eventSink = eventSink;
    }

    @Override
    public final boolean onPacket(byte packetType, byte[] payload) {
        switch (packetType) {
            case 0:
            case 1:
            case 2:
                if (sampleSink != null) {
                    ByteArrayInputStream bis = new ByteArrayInputStream(payload);
                    DataInputStream dis = new DataInputStream(bis);
                    // number of shorts per frame depends on the packet type
                    int channels;
                    // The width in shorts comes from the packet type; for example, type 1 with a
                    // 12-byte payload reads as two frames of three shorts.
                    switch (packetType) {
                        case 0:
                            channels = 1;
                            break;
                        case 1:
                            channels = 3;
                            break;
                        case 2:
                            channels = 8;
                            break;
                        case 3:
                            channels = 4;
                            break;
                        default:
                            return true;
                    }
                    try {
                        // A payload whose length is not a multiple of twice the channel count runs
                        // out mid-frame, and readShort throws EOFException, which the catch prints
                        // before true is returned.
                        while (dis.available() > 0) {
                            short[] frame = new short[channels];
                            for (int channel = 0; channel < channels; channel++) {
                                frame[channel] = dis.readShort();
                            }
                        }
                        return true;
                    } catch (IOException e) {
                        System.out.println("EcgPackageDecode --- addpack() IOException=" + e);
                        e.printStackTrace();
                    }
                }
                return true;
            case 21:
                // Type 21 goes to the sink set by setControlSink, type 25 to the one set by
                // setEventSink.
                RecordDecoder.decodeAddresses(controlSink, payload);
                return true;
            case 25:
                EventDecoder.decodeEvents(eventSink, payload);
                return true;
            case 22:
                TripleDecoder.decodeTriples(tripleSink, payload);
                return true;
            case 23:
                InfoDecoder.decodeInfo(infoSink, payload);
                return true;
            default:
                return false;
        }
    }
}
