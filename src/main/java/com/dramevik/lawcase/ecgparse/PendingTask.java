/*
 * Implemented by CommandTask, which synchronizes complete and wakes its waiting poll with
 * notifyAll.
 */
package com.dramevik.lawcase.ecgparse;

/**
 * A command waiting for the device's acknowledgement (reply 31).
 */
public interface PendingTask {
    void complete();
}
