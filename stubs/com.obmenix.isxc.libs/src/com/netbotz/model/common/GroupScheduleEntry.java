/*
 * Stand-in for the server library's common part of the scheduled jobs that
 * run on a device group (data collection, monitoring).
 */
package com.netbotz.model.common;

import com.netbotz.job.JobState;

public abstract class GroupScheduleEntry implements Cloneable {

    private String deviceGroupId;
    private int interval;
    private boolean enabled;
    private JobState jobState = JobState.IDLE;

    public String getDeviceGroupId() {
        return deviceGroupId;
    }

    public void setDeviceGroupId(String deviceGroupId) {
        this.deviceGroupId = deviceGroupId;
    }

    /** The time between two runs, in minutes. */
    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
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

    @Override
    public GroupScheduleEntry clone() {
        try {
            return (GroupScheduleEntry) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
