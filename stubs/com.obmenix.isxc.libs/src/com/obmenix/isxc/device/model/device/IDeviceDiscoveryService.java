/*
 * Stand-in for the client device plug-in's IDeviceDiscoveryService: starts and
 * stops the server's jobs that poll the NetBotz appliances.
 */
package com.obmenix.isxc.device.model.device;

import com.netbotz.model.datacollection.DataCollectionEntry;
import com.netbotz.model.monitor.MonitorEntry;

public interface IDeviceDiscoveryService {

    void startDeviceDiscovery(DataCollectionEntry entry);

    void stopDeviceDiscovery(DataCollectionEntry entry);

    void startDeviceDiscovery(MonitorEntry entry);

    void stopDeviceDiscovery(MonitorEntry entry);
}
