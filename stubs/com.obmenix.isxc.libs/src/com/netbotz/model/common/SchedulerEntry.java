/*
 * Stand-in for the server library's scheduler entry: the common part of the
 * jobs that the server's scheduler runs (backups, data collection, monitoring).
 */
package com.netbotz.model.common;

import com.netbotz.job.JobState;

public abstract class SchedulerEntry implements Cloneable {

    private String id;
    private boolean enabled;
    private JobState jobState = JobState.IDLE;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public JobState getJobState() {
        return jobState;
    }

    public void setJobState(JobState jobState) {
        this.jobState = jobState;
    }

    /** A copy of the entry; subclasses copy their mutable parts. */
    @Override
    public SchedulerEntry clone() {
        try {
            return (SchedulerEntry) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Entries are the same job when their ids are equal. */
    @Override
    public boolean equals(Object other) {
        return other != null && other.getClass() == getClass() && id != null
                && id.equals(((SchedulerEntry) other).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
