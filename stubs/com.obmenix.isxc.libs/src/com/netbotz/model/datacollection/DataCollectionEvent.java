/*
 * Stand-in for the server library's DataCollectionEvent: a change of a
 * DataCollectionEntry sent through the event channel.
 */
package com.netbotz.model.datacollection;

import com.netbotz.model.common.SchedulerEvent;

public class DataCollectionEvent extends SchedulerEvent<DataCollectionEntry> {

    public DataCollectionEvent(DataCollectionEntry entry, Type type) {
        super(entry, type);
    }
}
