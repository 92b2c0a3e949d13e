/*
 * Stand-in for the server library's MonitorEvent: a change of a
 * MonitorEntry sent through the event channel.
 */
package com.netbotz.model.monitor;

import com.netbotz.model.common.SchedulerEvent;

public class MonitorEvent extends SchedulerEvent {

    public MonitorEvent(Type type, MonitorEntry entry) {
        super(type, entry);
    }

    @Override
    public MonitorEntry getEntry() {
        return (MonitorEntry) super.getEntry();
    }
}
