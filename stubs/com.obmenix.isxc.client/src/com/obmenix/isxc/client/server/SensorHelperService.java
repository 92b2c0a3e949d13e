/*
 * Stand-in for the client sensor plug-in's sensor helper service: the names
 * shown for sensors.
 */
package com.obmenix.isxc.client.server;

import com.obmenix.isxc.sensors.model.sensors.ISensorHelperService;
import com.obmenix.varlib.model.sensors.Sensor;

public class SensorHelperService implements ISensorHelperService {

    @Override
    public String getSensorName(Sensor sensor) {
        return sensor == null || sensor.getLabel() == null ? "" : sensor.getLabel(); //$NON-NLS-1$
    }
}
