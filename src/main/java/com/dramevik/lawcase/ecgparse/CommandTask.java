/*
 * Turns a send Runnable into a pollable wait: a loop calls isDone until it returns true, while the
 * ack path calls complete from another thread. Every method holds the task's monitor, so the
 * notifyAll in complete wakes a poll that is waiting inside isDone.
 */
package com.dramevik.lawcase.ecgparse;

/**
 * One command awaiting its acknowledgement. The send runs on the first isDone() poll, so the
 * sender has already published the task as pending when a reply 31 comes; then it is done once
 * completed or when timeoutMs has passed since the send.
 */
public class CommandTask implements PendingTask {
    private Runnable send;
    private final long timeoutMs;
    private long sentMs;
    private boolean completed;

    public CommandTask(Runnable send, byte cmd, long timeoutMs) {
        this.send = send;
        this.timeoutMs = timeoutMs;
    }

    /**
     * Waits at most a millisecond for the acknowledgement.
     */
    public synchronized boolean isDone() {
        // A sentMs of 0 means not yet sent, so the send runs exactly once however often isDone is
        // polled, and the timeout counts from that first poll.
        if (sentMs == 0) {
            sentMs = System.currentTimeMillis();
            send.run();
        }
        if (!completed) {
            try {
                // wait releases the monitor so complete can run and notify; the 1 ms cap keeps
                // each poll short, so the timeout is checked on every call.
                wait(1);
            } catch (InterruptedException e) {
                // The interrupt flag is restored so the polling thread can still see it.
                Thread.currentThread().interrupt();
            }
        }
        // Example: with timeoutMs 3000, a poll 3001 ms after the send returns true while
        // isSuccessful stays false.
        return completed || System.currentTimeMillis() - sentMs > timeoutMs;
    }

    public synchronized boolean isSuccessful() {
        return completed;
    }

    public synchronized void release() {
        // Drops the held Runnable so the objects it captured can be collected.
        send = null;
    }

    @Override
    public synchronized void complete() {
        completed = true;
        notifyAll();
    }
}
