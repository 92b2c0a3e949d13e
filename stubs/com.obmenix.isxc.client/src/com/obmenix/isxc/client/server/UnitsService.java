/*
 * Stand-in for the client device plug-in's units service: sensor values and
 * units as the logged-in user sees them (metric units, the sensors' own
 * state labels).
 */
package com.obmenix.isxc.client.server;

import java.util.Map;

import com.obmenix.isxc.device.model.device.IUnitsService;
import com.obmenix.varlib.model.sensors.Sensor;
import com.obmenix.varlib.model.sensors.SensorValueCalculator;
import com.obmenix.varlib.model.sensors.StateSensor;
import com.obmenix.varlib.model.sensors.StateSensorCalculationContext;
import com.obmenix.varlib.model.sensors.UserStateSensorFormatRequest;

public class UnitsService implements IUnitsService {

    private final SensorValueCalculator calculator = new SensorValueCalculator(Map.of(
            "degC", "°C", "percentRH", "%RH", "kW", "kW")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$

    @Override
    public SensorValueCalculator getSensorValueCalculator() {
        return calculator;
    }

    @Override
    public Object getUserSensorFormatRequest(Sensor sensor) {
        return sensor instanceof StateSensor ? new UserStateSensorFormatRequest(Map.of()) : null;
    }

    @Override
    public Object getSensorCalculationContext(Sensor sensor, boolean userUnits, boolean forGraph, boolean forExport) {
        return sensor instanceof StateSensor ? new StateSensorCalculationContext((StateSensor) sensor) : null;
    }
}
