/*
 * Stand-in for the server library's MonitorEntry: the schedule of
 * the server's check that the NetBotz appliances of a device group are reachable.
 */
package com.netbotz.model.monitor;

import com.netbotz.model.common.GroupScheduleEntry;

public class MonitorEntry extends GroupScheduleEntry {

    @Override
    public MonitorEntry clone() {
        return (MonitorEntry) super.clone();
    }
}
