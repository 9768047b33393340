/*
 * After start, two daemon threads run. One polls the bytes the app writes and passes them to
 * FrameParser, which hands whole commands to handleCommand. The other paces ticks of 1/25 s
 * divided by the speed factor and, while streaming is on, builds samples beat by beat. Both send
 * through the synchronized send, so frames never interleave, and the flags other threads change
 * are volatile. Before start, and after stop or any I/O failure, running is false and send drops
 * every frame. Command ids that are not handled get no answer.
 */
package com.dramevik.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import com.dallatec.control.link.AcqListener;
import com.dallatec.control.link.FrameParser;
import com.dallatec.control.link.FrameProtocol;

import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.UUID;

/**
 * A stand-in for the ECG recorder device, not part of the app. Under Robolectric it plays the
 * recorder at the far end of the one RFCOMM socket the app opens: it answers the commands (serial
 * 18, info 19, 0.5 Hz filter 29, stream 16, each followed by 31 [0]) and, while the stream is on,
 * sends 25 times a second a frame 0 of ECG samples in microvolts (one lead, a synthetic ECG at the
 * heart rate set, R peak about 1 mV), a frame 5 of acceleration x, y, z, and once a second a frame
 * 21 of status (bit 0 lead off, bits 1-2 battery 0..3), all in FrameProtocol's encoding.
 */
public class RecorderStandIn implements AcqListener {
    /** Its address; under Robolectric every address reaches the same socket. */
    public static final String ADDRESS = "00:11:22:33:44:55";
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static final int TICKS_PER_S = 25;
    /** The size of the socket's pipe to the app (PipedInputStream's default). */
    private static final int PIPE_SIZE = 1024;
    private static final short VERSION = 102;
    private final String serial;
    private final int sampleRate;
    private final FrameParser parser;
    private PipedOutputStream toApp;
    private InputStream appSide;
    private PipedInputStream fromApp;
    private volatile int heartRate;
    private volatile boolean leadOff;
    private volatile int battery = 3;
    private volatile int speed = 1;
    private volatile boolean running;
    private volatile boolean streaming;
    private volatile boolean silent;
    private boolean filterOn;
    private int beatPos;
    private double beatS;

    public RecorderStandIn(String serial, int sampleRate, int heartRate) {
        this.serial = serial;
        this.sampleRate = sampleRate;
        this.heartRate = heartRate;
        beatS = 60.0 / heartRate;
        FrameProtocol protocol = new FrameProtocol();
        protocol.setListener(this);
        parser = new FrameParser(protocol);
        parser.setListener(connected -> { });
    }

    /** Takes the socket's far end and starts answering and, when asked, streaming. */
    public void start() throws IOException {
        BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS)
                .createRfcommSocketToServiceRecord(SPP_UUID);
        toApp = shadowOf(socket).getInputStreamFeeder();
        appSide = socket.getInputStream();
        fromApp = shadowOf(socket).getOutputStreamSink();
        running = true;
        startThread(this::listen, "commands");
        startThread(this::stream, "stream");
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }

    public void setLeadOff(boolean leadOff) {
        this.leadOff = leadOff;
    }

    /** Level 0..3. */
    public void setBattery(int battery) {
        this.battery = battery;
    }

    /** Streams factor times faster than real time. */
    public void setSpeed(int factor) {
        speed = factor;
    }

    /** Sends nothing more, not even answers. */
    public void silence() {
        silent = true;
    }

    public void stop() {
        running = false;
        try {
            toApp.close();
        } catch (IOException e) {
            // closed anyway
        }
    }

    private void startThread(Runnable work, String name) {
        Thread thread = new Thread(work, "RecorderStandIn-" + name);
        thread.setDaemon(true);
        thread.start();
    }

    /** Reads the app's commands; polls, since a read waiting on an empty pipe fails once the app's writing thread ends. */
    private void listen() {
        byte[] buffer = new byte[256];
        try {
            while (running) {
                int available = fromApp.available();
                if (available > 0) {
                    parser.feed(buffer, fromApp.read(buffer, 0, Math.min(available, buffer.length)));
                } else {
                    Thread.sleep(5);
                }
            }
        } catch (IOException | InterruptedException e) {
            running = false;
        }
    }

    @Override
    public void handleCommand(int id, short[] values) {
        switch (id) {
            case 18:
                short[] chars = new short[serial.length()];
                for (int i = 0; i < chars.length; i++) {
                    chars[i] = (short) serial.charAt(i);
                }
                send(18, chars);
                break;
            case 19:
                // the info block as InfoDecoder reads it: tag 33 freq, tag 8 version, two bytes to a value
                send(19, (short) (33 << 8 | sampleRate >> 8), (short) ((sampleRate & 0xFF) << 8 | 8), VERSION);
                break;
            case 29:
                if (values[0] == 2) {
                    send(29, (short) (filterOn ? 0 : 1));
                } else {
                    filterOn = values[0] == 1;
                }
                break;
            case 16:
                streaming = values[0] == 1;
                break;
            default:
                return;
        }
        send(31, (short) 0);
    }

    private void stream() {
        int perTick = sampleRate / TICKS_PER_S;
        long next = System.nanoTime();
        try {
            for (long tick = 0; running; tick++) {
                if (streaming) {
                    short[] ecg = new short[perTick];
                    for (int i = 0; i < perTick; i++) {
                        ecg[i] = nextSample();
                    }
                    send(0, ecg);
                    // a slow sway on x, gravity on z, in mg
                    send(5, (short) (50 * Math.sin(tick * 2 * Math.PI / (4 * TICKS_PER_S))), (short) 0, (short) 1000);
                    if (tick % TICKS_PER_S == 0) {
                        send(21, (short) ((leadOff ? 1 : 0) | battery << 1));
                    }
                }
                next += 1_000_000_000L / TICKS_PER_S / speed;
                long waitNs = next - System.nanoTime();
                if (waitNs > 0) {
                    Thread.sleep(waitNs / 1_000_000, (int) (waitNs % 1_000_000));
                }
            }
        } catch (InterruptedException e) {
            running = false;
        }
    }

    /**
     * One sample in microvolts: P, Q, R, S and T as bell curves about the beat's R peak, which
     * sits at 35 % of the beat; P and T move with the square root of the beat's length. A new
     * heart rate takes effect at the next beat. Zero while the lead is off.
     */
    private short nextSample() {
        double t = beatPos / (double) sampleRate - 0.35 * beatS;
        double k = Math.sqrt(beatS);
        if (++beatPos >= beatS * sampleRate) {
            beatPos = 0;
            beatS = 60.0 / heartRate;
        }
        if (leadOff) {
            return 0;
        }
        return (short) (wave(t, -0.16 * k, 0.025, 150) + wave(t, -0.03, 0.01, -100) + wave(t, 0, 0.012, 1000)
                + wave(t, 0.03, 0.012, -250) + wave(t, 0.3 * k, 0.05, 300));
    }

    private static double wave(double t, double at, double width, double microvolts) {
        double x = (t - at) / width;
        return microvolts * Math.exp(-x * x / 2);
    }

    private synchronized void send(int id, short... values) {
        if (silent || !running) {
            return;
        }
        try {
            byte[] frame = FrameProtocol.encode(id, values);
            // waits, as a link's flow control would, until the frame fits: a pipe writer that finds
            // the pipe full sleeps a whole second unless the app blocks on an empty pipe, which it does not
            while (running && appSide.available() + frame.length > PIPE_SIZE) {
                Thread.sleep(1);
            }
            toApp.write(frame);
            toApp.flush();
        } catch (IOException | InterruptedException e) {
            running = false;
        }
    }
}
