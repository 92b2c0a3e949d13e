/*
 * Stand-in for the ISX Central server's NetBotz polling jobs: starting or
 * stopping one changes the job state kept by the settings stand-in, and the
 * server tells its clients through the event channel.
 */
package com.obmenix.isxc.client.server;

import com.netbotz.event.EventChannel;
import com.netbotz.job.JobState;
import com.netbotz.model.common.SchedulerEvent;
import com.netbotz.model.datacollection.DataCollectionEntry;
import com.netbotz.model.datacollection.DataCollectionEvent;
import com.netbotz.model.monitor.MonitorEntry;
import com.netbotz.model.monitor.MonitorEvent;
import com.obmenix.isxc.device.model.device.IDeviceDiscoveryService;

public class DeviceDiscoveryService implements IDeviceDiscoveryService {

    private final DeviceSettingsService settings;

    public DeviceDiscoveryService(DeviceSettingsService settings) {
        this.settings = settings;
    }

    @Override
    public void startDeviceDiscovery(DataCollectionEntry entry) {
        run(entry, JobState.RUNNING);
    }

    @Override
    public void stopDeviceDiscovery(DataCollectionEntry entry) {
        run(entry, JobState.IDLE);
    }

    @Override
    public void startDeviceDiscovery(MonitorEntry entry) {
        run(entry, JobState.RUNNING);
    }

    @Override
    public void stopDeviceDiscovery(MonitorEntry entry) {
        run(entry, JobState.IDLE);
    }

    private void run(DataCollectionEntry entry, JobState state) {
        EventChannel.getInstance().send(new DataCollectionEvent(SchedulerEvent.Type.STATE, settings.setJobState(entry, state)));
    }

    private void run(MonitorEntry entry, JobState state) {
        EventChannel.getInstance().send(new MonitorEvent(SchedulerEvent.Type.STATE, settings.setJobState(entry, state)));
    }
}
