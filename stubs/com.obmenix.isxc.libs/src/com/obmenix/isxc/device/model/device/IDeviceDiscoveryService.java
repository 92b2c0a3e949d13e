/*
 * Stand-in for the device library's IDeviceDiscoveryService: starts and stops
 * the server's scheduled jobs (polling, monitoring, backups) on demand.
 */
package com.obmenix.isxc.device.model.device;

import com.netbotz.model.common.SchedulerEntry;

public interface IDeviceDiscoveryService {

    /** Runs the entry's job now. */
    void startDeviceDiscovery(SchedulerEntry entry);

    /** Stops the entry's running job. */
    void stopDeviceDiscovery(SchedulerEntry entry);
}
