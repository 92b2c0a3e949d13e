/*
 * Stand-in for the ISX Central server's NetBotz polling settings: the
 * schedules of data collection and monitoring by device group, the REST camera
 * poll rate, the appliances' REST settings and the credentials, kept in memory.
 */
package com.obmenix.isxc.client.server;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.netbotz.event.EventChannel;
import com.netbotz.job.JobState;
import com.netbotz.model.common.GroupScheduleEntry;
import com.netbotz.model.common.SchedulerEvent;
import com.netbotz.model.datacollection.DataCollectionEntry;
import com.netbotz.model.datacollection.DataCollectionEvent;
import com.netbotz.model.monitor.MonitorEntry;
import com.netbotz.model.monitor.MonitorEvent;
import com.obmenix.isxc.settings.model.device.BotAuthenticationSettings;
import com.obmenix.isxc.settings.model.device.IDeviceSettingsService;
import com.obmenix.varlib.model.devices.RestCommSettings;
import com.obmenix.varlib.model.devices.SslCertificateVerifyMode;
import com.obmenix.varlib.model.devices.impl.RestCommSettingsImpl;

public class DeviceSettingsService implements IDeviceSettingsService {

    private final Schedules<DataCollectionEntry> collection = new Schedules<>();
    private final Schedules<MonitorEntry> monitoring = new Schedules<>();
    private int restCameraPollRate = 300;
    private final Map<String, RestCommSettings> restSettings = new LinkedHashMap<>();
    private final List<BotAuthenticationSettings> credentials = new ArrayList<>();

    public DeviceSettingsService() {
        collection.put(entry(new DataCollectionEntry(), DeviceGroupService.ROOT_ID, 15), JobState.RUNNING);
        collection.put(entry(new DataCollectionEntry(), DeviceGroupService.LYON_ID, 60), JobState.IDLE);
        monitoring.put(entry(new MonitorEntry(), DeviceGroupService.ROOT_ID, 5), JobState.RUNNING);
        restSettings.put("nbpod-00c0b7a10311", rest(true, 443, SslCertificateVerifyMode.VERIFY_CERTIFICATE)); //$NON-NLS-1$
        restSettings.put("nbpod-00c0b7a10312", rest(true, 443, SslCertificateVerifyMode.VERIFY_NONE)); //$NON-NLS-1$
        restSettings.put("nbpod-00c0b7a20440", rest(false, 80, SslCertificateVerifyMode.VERIFY_NONE)); //$NON-NLS-1$
        restSettings.put("nbpod-00c0b7b30107", rest(false, 8080, SslCertificateVerifyMode.VERIFY_NONE)); //$NON-NLS-1$
        credentials.add(new BotAuthenticationSettings("10.20.1.1-10.20.1.254", "nbadmin", "Paris-rack1")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        credentials.add(new BotAuthenticationSettings("10.20.2.40", "apc", "ups-room")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

    private static <E extends GroupScheduleEntry> E entry(E entry, String groupId, int minutes) {
        entry.setDeviceGroupId(groupId);
        entry.setInterval(minutes);
        entry.setEnabled(true);
        return entry;
    }

    private static RestCommSettings rest(boolean ssl, int port, SslCertificateVerifyMode mode) {
        RestCommSettings settings = new RestCommSettingsImpl();
        settings.setSsl(ssl);
        settings.setPort(port);
        settings.setSslVerifyMode(mode);
        return settings;
    }

    @Override
    public synchronized Collection<DataCollectionEntry> getDataCollectionEntries() {
        return collection.all();
    }

    @Override
    public synchronized Collection<MonitorEntry> getMonitorEntries() {
        return monitoring.all();
    }

    @Override
    public synchronized void createDataCollectEntry(DataCollectionEntry entry) {
        collection.put(entry, null);
    }

    @Override
    public synchronized void createMonitorEntry(MonitorEntry entry) {
        monitoring.put(entry, null);
    }

    /**
     * Runs or stops the job of the entry's device group, and tells the
     * clients through the event channel.
     */
    void setJobState(GroupScheduleEntry entry, JobState state) {
        Object event;
        synchronized (this) {
            event = entry instanceof DataCollectionEntry
                    ? new DataCollectionEvent(collection.setState((DataCollectionEntry) entry, state), SchedulerEvent.Type.STATE)
                    : new MonitorEvent(monitoring.setState((MonitorEntry) entry, state), SchedulerEvent.Type.STATE);
        }
        EventChannel.getInstance().send(event);
    }

    @Override
    public synchronized int getRestCameraPollRate() {
        return restCameraPollRate;
    }

    @Override
    public synchronized void setRestCameraPollRate(int seconds) {
        restCameraPollRate = seconds;
    }

    @Override
    public synchronized Map<String, RestCommSettings> getRestCommSettings() {
        Map<String, RestCommSettings> copy = new HashMap<>();
        restSettings.forEach((id, settings) -> copy.put(id, rest(settings.isSsl(), settings.getPort(), settings.getSslVerifyMode())));
        return copy;
    }

    @Override
    public synchronized void setRestCommSettings(Map<String, RestCommSettings> settings) {
        settings.forEach((id, value) -> {
            if (restSettings.containsKey(id)) {
                restSettings.put(id, rest(value.isSsl(), value.getPort(), value.getSslVerifyMode()));
            }
        });
    }

    @Override
    public synchronized List<BotAuthenticationSettings> getBotAuthenticationSettings() {
        return new ArrayList<>(credentials);
    }

    @Override
    public synchronized void saveBotAuthenticationSettings(BotAuthenticationSettings original, BotAuthenticationSettings settings) {
        int index = original == null ? -1 : indexOf(original.getHostRange());
        if (index < 0) {
            credentials.add(settings);
        } else {
            credentials.set(index, settings);
        }
    }

    @Override
    public synchronized boolean removeBotAuthenticationSettings(BotAuthenticationSettings settings) {
        int index = indexOf(settings.getHostRange());
        if (index >= 0) {
            credentials.remove(index);
        }
        return index >= 0;
    }

    private int indexOf(String hostRange) {
        for (int i = 0; i < credentials.size(); i++) {
            if (credentials.get(i).getHostRange().equals(hostRange)) {
                return i;
            }
        }
        return -1;
    }

    /** The entries of one kind of job by device group, and the state of each group's job. */
    private static final class Schedules<E extends GroupScheduleEntry> {

        private final Map<String, E> entries = new LinkedHashMap<>();
        private final Map<String, JobState> states = new HashMap<>();

        @SuppressWarnings("unchecked")
        private E copy(E entry) {
            E copy = (E) entry.clone();
            copy.setJobState(states.getOrDefault(entry.getDeviceGroupId(), JobState.IDLE));
            return copy;
        }

        List<E> all() {
            List<E> all = new ArrayList<>();
            entries.values().forEach(entry -> all.add(copy(entry)));
            return all;
        }

        @SuppressWarnings("unchecked")
        void put(E entry, JobState state) {
            entries.put(entry.getDeviceGroupId(), (E) entry.clone());
            if (state != null) {
                states.put(entry.getDeviceGroupId(), state);
            }
        }

        E setState(E entry, JobState state) {
            states.put(entry.getDeviceGroupId(), state);
            return copy(entry);
        }
    }
}
