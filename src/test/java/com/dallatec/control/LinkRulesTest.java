/*
 * Checks the link layer without a device. It covers FrameProtocol's encoding and FrameParser's
 * recovery from noise, broken frames and split reads. It also covers ControlCenter's request rules
 * and ack handling, handleCommand's routing to DeviceInput, and EcgChannel reading the sample rate
 * from an info block. The Center subclass records each sent command id and logs every DeviceInput
 * call into calls.
 */
package com.dallatec.control;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dallatec.control.link.FrameParser;
import com.dallatec.control.link.FrameProtocol;
import com.dallatec.data.decode.ShortPairCodec;
import com.dramevik.lawcase.ecgparse.DeviceInput;
import com.ecgdevice.core.EcgChannel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LinkRulesTest {
    private final List<String> calls = new ArrayList<>();

    /** A center whose device answers every command at once with the replies set, through the parser. */
    private final class Center extends ControlCenter {
        final List<Integer> sent = new ArrayList<>();
        short[][] replies = {};

        Center() {
            super(RuntimeEnvironment.getApplication());
            // Each DeviceInput call is logged as its method name followed by its arguments.
            setDeviceInput((DeviceInput) Proxy.newProxyInstance(DeviceInput.class.getClassLoader(),
                    new Class<?>[]{DeviceInput.class}, (proxy, method, args) -> calls.add(method.getName() + Arrays.deepToString(args))));
        }

        @Override public boolean isReady() { return true; }

        @Override public void onReset() { }

        @Override
        public void sendRaw(byte[] data) {
            // Byte 2 of each outgoing frame is logged as the command id, the position the expected
            // bytes in the first test give the id.
            sent.add((int) data[2]);
            for (short[] reply : replies) {
                byte[] frame = FrameProtocol.encode(reply[0], Arrays.copyOfRange(reply, 1, reply.length));
                onData(frame, frame.length);
            }
        }
    }

    @Test
    public void framesAreCheckedAndTheParserResynchronises() {
        assertArrayEquals(new byte[]{(byte) 0xA5, 0x5A, 0, 2, 0x03, (byte) 0xE8, (byte) 0xFF, (byte) 0xFE, (byte) 0xEA},
                FrameProtocol.encode(0, (short) 1000, (short) -2));
        FrameProtocol protocol = new FrameProtocol();
        protocol.setListener((id, values) -> calls.add(id + Arrays.toString(values)));
        FrameParser parser = new FrameParser(protocol);
        parser.setListener(connected -> calls.add("connected " + connected));
        byte[] bad = FrameProtocol.encode(21, (short) 3);
        // Changing the last byte makes the frame fail its check, so id 21 never reaches the
        // listener.
        bad[bad.length - 1]++;
        ByteArrayOutputStream wire = new ByteArrayOutputStream();
        // Noise comes before the first frame, including a lone header byte.
        wire.writeBytes(new byte[]{7, (byte) 0xA5});
        wire.writeBytes(bad);
        wire.writeBytes(new byte[]{(byte) 0xA5, 0x5A, 5, 3}); // a header cut short: its frame would take the next
        wire.writeBytes(FrameProtocol.encode(0, (short) 1000, (short) -2));
        wire.writeBytes(FrameProtocol.encode(31, (short) 0));
        byte[] bytes = wire.toByteArray();
        // Three-byte chunks split headers and payloads across feed calls.
        for (int at = 0; at < bytes.length; at += 3) {
            parser.feed(Arrays.copyOfRange(bytes, at, Math.min(at + 3, bytes.length)), Math.min(3, bytes.length - at));
        }
        // Only the two intact frames come through, after the parser reports the link.
        assertEquals(Arrays.asList("connected true", "0[1000, -2]", "31[0]"), calls);
    }

    @Test
    public void sendAndWaitNeedsTheAckAndKeepsTheStream16Gate() {
        Center center = new Center();
        // the reply comes inside the send, before sendAndWait polls
        center.replies = new short[][]{{18, 'S', 'N'}, {31, 0}};
        // An ack of 0 lets the request succeed, and lastAck stays -1 outside streaming.
        assertTrue(center.requestDeviceId());
        assertEquals(-1, center.lastAck);

        center.replies = new short[][]{{31, 0}};
        assertTrue(center.requestStartStream());
        // A successful start-stream leaves lastAck at 16; while it is 16, other requests and a
        // second start fail without sending anything.
        assertEquals(16, center.lastAck);
        center.sent.clear();
        assertFalse(center.requestFilterStatus());
        assertFalse(center.requestStartStream());
        assertTrue(center.sent.isEmpty());
        // Stopping the stream sets lastAck back to -1.
        assertTrue(center.requestStopStream());
        assertEquals(-1, center.lastAck);

        center.replies = new short[][]{{31, 1}};
        long start = System.currentTimeMillis();
        // An ack of 1 fails the request, and the call still returns only after TIMEOUT_MS has
        // passed.
        assertFalse(center.requestFilterOn());
        assertTrue(System.currentTimeMillis() - start >= ControlCenter.TIMEOUT_MS);
        // Since the clear, only the stop request and the filter request went out, in that order.
        assertEquals(Arrays.asList(16, 29), center.sent);
    }

    @Test
    public void handleCommandRoutesEachIdToItsInput() {
        Center center = new Center();
        center.handleCommand(0, new short[]{1, -2});
        center.handleCommand(5, new short[]{1, 2, 3});
        // 0x153 still yields 'S', so only the low byte of each value becomes a character.
        center.handleCommand(18, new short[]{0x153, 'N'});
        center.handleCommand(21, new short[]{5});
        // Flag results are inverted: 0 reports true and 1 reports false.
        center.handleCommand(29, new short[]{0});
        center.handleCommand(29, new short[]{1});
        // Id 31 reaches no DeviceInput method, so six calls are logged for seven commands.
        center.handleCommand(31, new short[]{0});
        assertEquals(Arrays.asList("onEcgSamples[[1, -2]]", "onChannelData[5, [1, 2, 3]]", "onDeviceString[SN]",
                "onStatusCode[5]", "onFlagResult[true]", "onFlagResult[false]"), calls);
    }

    @Test
    public void theInfoBlockGivesTheSampleRate() {
        // tag 0 (two shorts packed by ShortPairCodec), tag 33 freq 500, tag 8 version: 11 bytes, padded
        byte[] block = {0, 0, 1, 0, 2, 33, 0x01, (byte) 0xF4, 8, 0, 102, ShortPairCodec.PAD_BYTES[0]};
        short[] values = new short[block.length / 2];
        for (int i = 0; i < values.length; i++) {
            // High byte first; & 0xFF keeps a negative low byte from sign-extending over the high
            // byte.
            values[i] = (short) (block[2 * i] << 8 | block[2 * i + 1] & 0xFF);
        }
        EcgChannel channel = new EcgChannel(RuntimeEnvironment.getApplication());
        channel.onInfoData(values);
        assertEquals(500, channel.getSampleRate());
    }
}
