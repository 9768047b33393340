/*
 * Implemented and registered by EcgChannel, which maps these calls to its EcgDevice callbacks.
 */
package com.dramevik.lawcase.ecgparse;

/**
 * Told by ControlHandler (messages 4, 5, 6) when the link is confirmed, failed or finished.
 */
public interface DeviceOutput {
    void onConfirmed();

    void onFailed();

    void onFinished();
}
