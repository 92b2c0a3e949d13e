/*
 * Stand-in for the client device plug-in's IUnitsService: how sensor values
 * and units are shown to the logged-in user (only what the settings plug-in
 * calls).
 */
package com.obmenix.isxc.device.model.device;

import com.obmenix.varlib.model.sensors.Sensor;
import com.obmenix.varlib.model.sensors.SensorValueCalculator;

public interface IUnitsService {

    SensorValueCalculator getSensorValueCalculator();

    /** The user's format of the sensor's values (a UserStateSensorFormatRequest for a state sensor), or null. */
    Object getUserSensorFormatRequest(Sensor sensor);

    /** How the sensor's values are computed (a StateSensorCalculationContext for a state sensor), or null. */
    Object getSensorCalculationContext(Sensor sensor, boolean userUnits, boolean forGraph, boolean forExport);
}
