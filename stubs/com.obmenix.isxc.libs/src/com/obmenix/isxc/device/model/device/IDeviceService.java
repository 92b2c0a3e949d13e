/*
 * Stand-in for the client device plug-in's IDeviceService: the devices the
 * server monitors (only what the settings plug-in calls).
 */
package com.obmenix.isxc.device.model.device;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import com.obmenix.varlib.model.devices.Bot;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.security.Permission;

public interface IDeviceService {

    /** The NetBotz appliances of the server; the flag is passed on as the callers give it. */
    List<Bot> getAllBotz(boolean refresh);

    /** The devices on which the logged-in user has all these permissions. */
    Collection<Device> getAllDevicesWithPerm(Permission[] permissions);

    /** The device with this id, or null. */
    Device getDevice(String id);

    /** All devices by id. */
    Map<String, Device> getDeviceMap();

    /** Has the server scan these devices again now. */
    void scanDevices(List<String> deviceIds);
}
