/*
 * Stand-in for the client's device helper service: the texts shown for a device.
 */
package com.obmenix.isxc.client.server;

import com.obmenix.isxc.device.model.device.IDeviceHelperService;
import com.obmenix.varlib.model.devices.Device;

public class DeviceHelperService implements IDeviceHelperService {

    @Override
    public String getHostname(Device device) {
        return device == null ? "" : device.getHostname(); //$NON-NLS-1$
    }

    @Override
    public String getLocation(Device device) {
        return device == null ? "" : device.getLocation(); //$NON-NLS-1$
    }
}
