/*
 * Stand-in for the client device plug-in's IDeviceHelperService: the texts
 * shown for a device.
 */
package com.obmenix.isxc.device.model.device;

import com.obmenix.varlib.model.devices.Device;

public interface IDeviceHelperService {

    String getHostname(Device device);

    String getLocation(Device device);
}
