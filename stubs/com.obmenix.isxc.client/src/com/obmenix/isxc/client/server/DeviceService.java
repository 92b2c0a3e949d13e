/*
 * Stand-in for the client device plug-in's device service: the devices the
 * ISX Central server monitors, kept in memory (four NetBotz appliances).
 */
package com.obmenix.isxc.client.server;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.varlib.model.devices.Bot;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.devices.Pod;
import com.obmenix.varlib.model.security.Permission;

public class DeviceService implements IDeviceService {

    private static final long MINUTE = 60 * 1000L;

    private final Map<String, Pod> pods = new LinkedHashMap<>();

    public DeviceService() {
        long now = System.currentTimeMillis();
        add(new Pod("nbpod-00c0b7a10311", "Rack A3 Monitor", "NetBotz Appliance", "10.20.1.11", "Paris DC / Row A / Rack 03", "NetBotz Rack Monitor 570", now - 4 * MINUTE)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
        add(new Pod("nbpod-00c0b7a10312", "Row B Room Monitor", "NetBotz Appliance", "10.20.1.12", "Paris DC / Row B / Rack 01", "NetBotz Room Monitor 455", now - 9 * MINUTE)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
        add(new Pod("nbpod-00c0b7a20440", "UPS Room Monitor", "NetBotz Appliance", "10.20.2.40", "Paris DC / UPS Room", "NetBotz Rack Monitor 250", now - 62 * MINUTE)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
        add(new Pod("nbpod-00c0b7b30107", "Lyon Network Room", "NetBotz Appliance", "nb750-lyon.obmenix.local", "Lyon / Network Room", "NetBotz Rack Monitor 750", 0)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
    }

    private void add(Pod pod) {
        pods.put(pod.getId(), pod);
    }

    private static Pod copy(Pod pod) {
        return new Pod(pod.getId(), pod.getLabel(), pod.getTypeLabel(), pod.getHostname(), pod.getLocation(),
                pod.getModelName(), pod.getLastCameraPollTime());
    }

    /** One Bot for each appliance. */
    @Override
    public synchronized List<Bot> getAllBotz(boolean refresh) {
        List<Bot> botz = new ArrayList<>();
        pods.values().forEach(pod -> botz.add(new Bot()));
        return botz;
    }

    /** The logged-in user (an administrator) has every permission on the appliances. */
    @Override
    public synchronized Collection<Device> getAllDevicesWithPerm(Permission[] permissions) {
        return new ArrayList<>(getDeviceMap().values());
    }

    @Override
    public synchronized Device getDevice(String id) {
        Pod pod = pods.get(id);
        return pod == null ? null : copy(pod);
    }

    @Override
    public synchronized Map<String, Device> getDeviceMap() {
        Map<String, Device> devices = new LinkedHashMap<>();
        pods.forEach((id, pod) -> devices.put(id, copy(pod)));
        return devices;
    }

    /** The scan reads the pods' cameras now. */
    @Override
    public synchronized void scanDevices(List<String> deviceIds) {
        long now = System.currentTimeMillis();
        for (String id : deviceIds) {
            Pod pod = pods.get(id);
            if (pod != null) {
                pod.setLastCameraPollTime(now);
            }
        }
    }
}
