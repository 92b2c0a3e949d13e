/*
 * Stand-in for the client device plug-in's IDeviceGroupService: the groups of
 * the server's device tree.
 */
package com.obmenix.isxc.device.model.group;

import java.util.Map;

import com.obmenix.varlib.model.devices.DeviceGroup;

public interface IDeviceGroupService {

    /** The groups by id. */
    Map<String, DeviceGroup> getGroups();

    /** True if the group is the top of the tree; false for null. */
    boolean isRoot(DeviceGroup group);

    DeviceGroup getRoot();
}
