/*
 * Stand-in for the server library's MonitorEvent: a change of a
 * MonitorEntry sent through the event channel.
 */
package com.netbotz.model.monitor;

import com.netbotz.model.common.SchedulerEvent;

public class MonitorEvent extends SchedulerEvent<MonitorEntry> {

    public MonitorEvent(MonitorEntry entry, Type type) {
        super(entry, type);
    }
}
