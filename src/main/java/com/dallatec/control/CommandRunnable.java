package com.dallatec.control;

/**
 * SKELETON: comes with the link issue.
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
    }
}
