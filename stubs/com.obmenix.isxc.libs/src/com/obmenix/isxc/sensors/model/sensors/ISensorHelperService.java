/*
 * Stand-in for the client sensor plug-in's ISensorHelperService (only what
 * the settings plug-in calls).
 */
package com.obmenix.isxc.sensors.model.sensors;

import com.obmenix.varlib.model.sensors.Sensor;

public interface ISensorHelperService {

    /** The name shown for the sensor. */
    String getSensorName(Sensor sensor);
}
