/*
 * Stand-in for the ISX Central server's devices: a few NetBotz appliances
 * (pods), kept in memory.
 */
package com.obmenix.isxc.client.server;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.devices.Pod;

public class DeviceService implements IDeviceService {

    private static final long MINUTE = 60 * 1000L;

    private final Map<String, Pod> pods = new LinkedHashMap<>();

    public DeviceService() {
        long now = System.currentTimeMillis();
        add(new Pod("nbpod-00c0b7a10311", "10.20.1.11", "Paris DC / Row A / Rack 03", "NetBotz Rack Monitor 570", now - 4 * MINUTE)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        add(new Pod("nbpod-00c0b7a10312", "10.20.1.12", "Paris DC / Row B / Rack 01", "NetBotz Room Monitor 455", now - 9 * MINUTE)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        add(new Pod("nbpod-00c0b7a20440", "10.20.2.40", "Paris DC / UPS Room", "NetBotz Rack Monitor 250", now - 62 * MINUTE)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        add(new Pod("nbpod-00c0b7b30107", "nb750-lyon.obmenix.local", "Lyon / Network Room", "NetBotz Rack Monitor 750", 0)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    }

    private void add(Pod pod) {
        pods.put(pod.getId(), pod);
    }

    @Override
    public synchronized Device getDevice(String id) {
        Pod pod = pods.get(id);
        return pod == null ? null
                : new Pod(pod.getId(), pod.getHostname(), pod.getLocation(), pod.getTypeLabel(), pod.getLastCameraPollTime());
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
