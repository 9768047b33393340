/*
 * Callback for link liveness; in FrameParser it only ever receives true, once.
 */
package com.dallatec.control.link;

/**
 * Told whether the link is alive.
 */
public interface StatusSink {
    void setConnected(boolean connected);
}
