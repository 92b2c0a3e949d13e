/*
 * Stand-in for the server library's common part of the scheduled jobs that
 * run on a device group (data collection, monitoring).
 */
package com.netbotz.model.common;

public abstract class GroupScheduleEntry extends SchedulerEntry {

    private String deviceGroupId;
    private int interval;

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
}
