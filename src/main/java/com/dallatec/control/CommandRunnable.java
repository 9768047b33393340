/*
 * Wraps one ControlCenter send as a Runnable, so a task such as CommandTask can run it later; the
 * constructor only stores its arguments, and run() reads them.
 */
package com.dallatec.control;

/**
 * Sends one command: records it as the center's command in flight with the ack it expects, then
 * writes its frame.
 */
public class CommandRunnable implements Runnable {
    private final ControlCenter center;
    private final byte cmd;
    private final byte ack;
    private final byte[] payload;

    public CommandRunnable(ControlCenter center, byte cmd, byte ack, byte[] payload) {
        this.center = center;
        this.cmd = cmd;
        this.ack = ack;
        this.payload = payload;
    }

    @Override
    public void run() {
        center.lastCmd = cmd;
        center.lastAck = ack;
        // The in-flight command, expected ack and start time are set before the frame is written,
        // so a reply arriving during sendRaw already finds them in place.
        center.sendStartMs = System.currentTimeMillis();
        center.sendRaw(payload);
    }
}
