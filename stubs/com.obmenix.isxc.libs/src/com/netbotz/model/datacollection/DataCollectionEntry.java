/*
 * Stand-in for the server library's DataCollectionEntry: the schedule of
 * the server's data collection from the NetBotz appliances of a device group.
 */
package com.netbotz.model.datacollection;

import com.netbotz.model.common.GroupScheduleEntry;

public class DataCollectionEntry extends GroupScheduleEntry {

    @Override
    public DataCollectionEntry clone() {
        return (DataCollectionEntry) super.clone();
    }
}
