/*
 * Stand-in for the ISX Central server's devices, as the client's device
 * service sees them: kept in memory, with the logged-in user's permissions
 * (SNMP and Modbus devices and NetBotz appliances).
 */
package com.obmenix.isxc.client.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.varlib.model.devices.Bot;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.security.Permission;

public class DeviceService implements IDeviceService {

    private final Map<String, Device> devices = new LinkedHashMap<>();
    /** The devices whose configuration the logged-in user may change. */
    private final Set<String> configurable = new HashSet<>();

    public DeviceService() {
        add(new Device("snmp-ups-1", "UPS 1", "UPS", "10.0.1.21", "Server Room A", "Smart-UPS 3000", null), true); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
        add(new Device("snmp-pdu-1", "Rack PDU 1", "Rack PDU", "10.0.1.31", "Server Room A/Rack 3", "AP8941", null), true); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
        add(new Device("snmp-crac-1", "InRow Cooling 1", "Cooling Unit", "10.0.2.41", "Server Room B", "ACRD301", null), true); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
        add(new Device("snmp-pdu-2", "Rack PDU 2", "Rack PDU", "10.0.2.32", "Server Room B/Rack 1", "AP8941", null), false); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
        add(new Bot("nbz-1", "NetBotz Room A", "10.0.1.50", "Server Room A", "NetBotz 750"), true); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        add(new Bot("nbz-2", "NetBotz Room B", "10.0.2.50", "Server Room B", "NetBotz 570"), true); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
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
    public synchronized Collection<Device> getAllDevicesWithPerm(Permission[] permissions) {
        boolean config = Arrays.asList(permissions).contains(Permission.PERM_BOT_CONFIG);
        Collection<Device> result = new ArrayList<>();
        for (Device device : devices.values()) {
            if (!config || configurable.contains(device.getId())) {
                result.add(device);
            }
        }
        return result;
    }

    @Override
    public synchronized List<Bot> getAllBotz(boolean refresh) {
        List<Bot> botz = new ArrayList<>();
        for (Device device : devices.values()) {
            if (device instanceof Bot) {
                botz.add((Bot) device);
            }
        }
        return botz;
    }

    @Override
    public synchronized Device getDevice(String id) {
        return devices.get(id);
    }

    @Override
    public synchronized Map<String, Device> getDeviceMap() {
        return new LinkedHashMap<>(devices);
    }
}
