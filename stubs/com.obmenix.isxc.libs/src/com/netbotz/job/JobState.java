/*
 * Stand-in for the server library's JobState: the state of a scheduled server job.
 */
package com.netbotz.job;

public enum JobState {
    IDLE, WAITING, QUEUED, RUNNING, DONE, CANCELLED;

    public boolean isRunning() {
        return this == RUNNING;
    }
}
