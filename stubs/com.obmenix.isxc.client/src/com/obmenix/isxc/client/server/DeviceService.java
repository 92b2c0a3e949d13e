/*
 * Stand-in for the client device plug-in's device service: the devices the
 * ISX Central server monitors, kept in memory (two NetBotz appliances).
 */
package com.obmenix.isxc.client.server;

import java.util.ArrayList;
import java.util.List;

import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.varlib.model.devices.Bot;

public class DeviceService implements IDeviceService {

    private final List<Bot> botz = new ArrayList<>(List.of(new Bot(), new Bot()));

    @Override
    public synchronized List<Bot> getAllBotz(boolean refresh) {
        return new ArrayList<>(botz);
    }
}
