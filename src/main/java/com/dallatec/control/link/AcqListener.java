/*
 * Callback that FrameProtocol.deliver uses for each checksum-verified frame, with the id masked to
 * 0..255.
 */
package com.dallatec.control.link;

/**
 * Receives each decoded frame: its id and values.
 */
public interface AcqListener {
    void handleCommand(int id, short[] values);
}
