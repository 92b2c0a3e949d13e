/*
 * Stand-in for the client device plug-in's device service: the devices the
 * ISX Central server monitors (NetBotz appliances, SNMP and Modbus
 * devices), kept in memory, with the logged-in user's permissions.
 */
package com.obmenix.isxc.client.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.varlib.model.devices.Bot;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.devices.Pod;
import com.obmenix.varlib.model.security.Permission;

public class DeviceService implements IDeviceService {

    private static final long MINUTE = 60 * 1000L;

    private final Map<String, Device> devices = new LinkedHashMap<>();
    /** The devices whose configuration the logged-in user may change. */
    private final Set<String> configurable = new HashSet<>();

    public DeviceService() {
        long now = System.currentTimeMillis();
        add(new Pod("nbpod-00c0b7a10311", "Rack A3 Monitor", "NetBotz Appliance", "10.20.1.11", "Paris DC / Row A / Rack 03", "NetBotz Rack Monitor 570", now - 4 * MINUTE), true); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
        add(new Pod("nbpod-00c0b7a10312", "Row B Room Monitor", "NetBotz Appliance", "10.20.1.12", "Paris DC / Row B / Rack 01", "NetBotz Room Monitor 455", now - 9 * MINUTE), true); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
        add(new Pod("nbpod-00c0b7a20440", "UPS Room Monitor", "NetBotz Appliance", "10.20.2.40", "Paris DC / UPS Room", "NetBotz Rack Monitor 250", now - 62 * MINUTE), true); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
        add(new Pod("nbpod-00c0b7b30107", "Lyon Network Room", "NetBotz Appliance", "nb750-lyon.obmenix.local", "Lyon / Network Room", "NetBotz Rack Monitor 750", 0), true); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
        add(new Device("snmp-ups-1", "UPS 1", "UPS", "10.0.1.21", "Server Room A", "Smart-UPS 3000", null), true); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
        add(new Device("snmp-pdu-1", "Rack PDU 1", "Rack PDU", "10.0.1.31", "Server Room A/Rack 3", "AP8941", null), true); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
        add(new Device("snmp-crac-1", "InRow Cooling 1", "Cooling Unit", "10.0.2.41", "Server Room B", "ACRD301", null), true); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
        add(new Device("snmp-pdu-2", "Rack PDU 2", "Rack PDU", "10.0.2.32", "Server Room B/Rack 1", "AP8941", null), false); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
        add(new Device("modbus-pm-1", "Power Meter 1", "Power Meter", "10.0.3.51", "Electrical Room", "PM5560", null), true); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
        add(new Device("modbus-ch-1", "Chiller 1", "Chiller", "10.0.3.60", "Roof", "CH-200", null), true); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
        add(new Device("modbus-ch-2", "Chiller 2", "Chiller", "10.0.3.60", "Roof", "CH-200", null), true); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
        add(new Device("modbus-ats-1", "Transfer Switch 1", "ATS", "10.0.3.70", "Electrical Room", "ATS-400", null), false); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
    }

    private void add(Device device, boolean mayConfigure) {
        devices.put(device.getId(), device);
        if (mayConfigure) {
            configurable.add(device.getId());
        }
    }

    @Override
    public synchronized List<Bot> getAllBotz(boolean refresh) {
        List<Bot> botz = new ArrayList<>();
        for (Device device : devices.values()) {
            if (device instanceof Bot) {
                botz.add((Bot) copy(device));
            }
        }
        return botz;
    }

    @Override
    public synchronized Collection<Device> getAllDevicesWithPerm(Permission[] permissions) {
        boolean config = Arrays.asList(permissions).contains(Permission.PERM_BOT_CONFIG);
        Collection<Device> result = new ArrayList<>();
        for (Device device : devices.values()) {
            if (!config || configurable.contains(device.getId())) {
                result.add(copy(device));
            }
        }
        return result;
    }

    @Override
    public synchronized Device getDevice(String id) {
        return copy(devices.get(id));
    }

    @Override
    public synchronized Map<String, Device> getDeviceMap() {
        Map<String, Device> copy = new LinkedHashMap<>();
        devices.forEach((id, device) -> copy.put(id, copy(device)));
        return copy;
    }

    /** The scan reads the pods' cameras now. */
    @Override
    public synchronized void scanDevices(List<String> deviceIds) {
        long now = System.currentTimeMillis();
        for (String id : deviceIds) {
            if (devices.get(id) instanceof Pod) {
                ((Pod) devices.get(id)).setLastCameraPollTime(now);
            }
        }
    }

    /** Devices are read-only but for a pod's camera poll time. */
    private static Device copy(Device device) {
        if (!(device instanceof Pod)) {
            return device;
        }
        Pod pod = (Pod) device;
        return new Pod(pod.getId(), pod.getLabel(), pod.getTypeLabel(), pod.getHostname(), pod.getLocation(),
                pod.getModelName(), pod.getLastCameraPollTime());
    }
}
