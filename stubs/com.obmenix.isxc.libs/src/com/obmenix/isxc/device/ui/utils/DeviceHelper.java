/*
 * Stand-in for the client device library's DeviceHelper: the texts shown for a device.
 */
package com.obmenix.isxc.device.ui.utils;

import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.varlib.model.devices.Device;

public final class DeviceHelper {

    private DeviceHelper() {
    }

    public static String getLocation(Device device) {
        return device == null || device.getLocation() == null ? "" : device.getLocation(); //$NON-NLS-1$
    }

    /** The host name, else the label. */
    public static String getHostname(Device device) {
        if (device == null) {
            return ""; //$NON-NLS-1$
        }
        String hostname = device.getHostname();
        return hostname == null || hostname.isEmpty() ? getLabel(device) : hostname;
    }

    public static String getType(Device device) {
        return device == null ? "" : device.getTypeLabel(); //$NON-NLS-1$
    }

    public static String getLabel(Device device) {
        return device == null || device.getLabel() == null ? "" : device.getLabel(); //$NON-NLS-1$
    }

    public static String getModelName(Device device) {
        return device == null || device.getModelName() == null ? "" : device.getModelName(); //$NON-NLS-1$
    }

    /** The label of the device this one is reached through, or "" when it has none. */
    public static String getParentLabel(Device device, IDeviceService deviceService) {
        if (device == null || device.getParentId() == null) {
            return ""; //$NON-NLS-1$
        }
        return getLabel(deviceService.getDevice(device.getParentId()));
    }
}
