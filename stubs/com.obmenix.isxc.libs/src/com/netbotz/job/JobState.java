/*
 * Stand-in for the server library's JobState: the state of a scheduled job.
 */
package com.netbotz.job;

public enum JobState {
    IDLE, WAITING, RUNNING, CANCELLED, DONE, QUEUED;

    public boolean isRunning() {
        return this == RUNNING;
    }

    /** Waiting for its turn to run. */
    public boolean isQueued() {
        return this == QUEUED || this == WAITING;
    }
}
