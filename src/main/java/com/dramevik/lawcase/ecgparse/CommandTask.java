package com.dramevik.lawcase.ecgparse;

/**
 * SKELETON: comes with the link issue.
 */
public class CommandTask implements PendingTask {

    public CommandTask(Runnable send, byte cmd, long timeoutMs) {
    }

    public boolean isDone() {
        return true;
    }

    public boolean isSuccessful() {
        return false;
    }

    public void release() {
    }

    @Override
    public void complete() {
    }
}
