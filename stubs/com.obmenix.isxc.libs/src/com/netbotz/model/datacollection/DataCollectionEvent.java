/*
 * Stand-in for the server library's DataCollectionEvent: a change of a
 * DataCollectionEntry sent through the event channel.
 */
package com.netbotz.model.datacollection;

import com.netbotz.model.common.SchedulerEvent;

public class DataCollectionEvent extends SchedulerEvent {

    public DataCollectionEvent(Type type, DataCollectionEntry entry) {
        super(type, entry);
    }

    @Override
    public DataCollectionEntry getEntry() {
        return (DataCollectionEntry) super.getEntry();
    }
}
