/*
 * Stand-in for the client device plug-in's IDeviceService: the devices the
 * server monitors (only what the settings plug-in calls).
 */
package com.obmenix.isxc.device.model.device;

import java.util.List;

import com.obmenix.varlib.model.devices.Bot;

public interface IDeviceService {

    /** The NetBotz appliances of the server; the flag is passed on as the callers give it. */
    List<Bot> getAllBotz(boolean refresh);
}
