package com.dallatec.control.link;

/**
 * SKELETON: comes with the link issue.
 */
public class FrameProtocol {
    AcqListener listener;

    public void setListener(AcqListener listener) {
        this.listener = listener;
    }
}
