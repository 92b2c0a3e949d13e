/*
 * Stand-in for the ISX Central server's device groups: the root and a group
 * per site.
 */
package com.obmenix.isxc.client.server;

import java.util.LinkedHashMap;
import java.util.Map;

import com.obmenix.isxc.device.model.group.IDeviceGroupService;
import com.obmenix.varlib.model.devices.DeviceGroup;

public class DeviceGroupService implements IDeviceGroupService {

    static final String ROOT_ID = "group-root"; //$NON-NLS-1$
    static final String LYON_ID = "group-lyon"; //$NON-NLS-1$

    private final Map<String, DeviceGroup> groups = new LinkedHashMap<>();

    public DeviceGroupService() {
        for (String id : new String[] { ROOT_ID, "group-paris", LYON_ID }) { //$NON-NLS-1$
            groups.put(id, new DeviceGroup(id));
        }
    }

    @Override
    public Map<String, DeviceGroup> getGroups() {
        return new LinkedHashMap<>(groups);
    }

    @Override
    public boolean isRoot(DeviceGroup group) {
        return group != null && ROOT_ID.equals(group.getId());
    }

    @Override
    public DeviceGroup getRoot() {
        return groups.get(ROOT_ID);
    }
}
