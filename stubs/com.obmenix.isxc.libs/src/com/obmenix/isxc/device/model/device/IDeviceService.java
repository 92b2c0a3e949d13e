/*
 * Stand-in for the client device plug-in's IDeviceService: the devices the
 * server monitors (only what the settings plug-in calls).
 */
package com.obmenix.isxc.device.model.device;

import java.util.List;

import com.obmenix.varlib.model.devices.Device;

public interface IDeviceService {

    /** The device with this id, or null. */
    Device getDevice(String id);

    /** Has the server scan these devices again now. */
    void scanDevices(List<String> deviceIds);
}
