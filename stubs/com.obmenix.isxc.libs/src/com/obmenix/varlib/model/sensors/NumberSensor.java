/*
 * Stand-in for the variable library's NumberSensor: a sensor with a numeric
 * value in a unit.
 */
package com.obmenix.varlib.model.sensors;

import java.util.Locale;

public class NumberSensor extends Sensor {

    private static final long serialVersionUID = 1L;

    private final String unitId;

    /** @param unitId the id of the value's unit ("degC", "percentRH", ...), or null */
    public NumberSensor(String id, String label, String unitId) {
        super(id, label);
        this.unitId = unitId;
    }

    public String getUnitId() {
        return unitId;
    }

    @Override
    public String getUnitsShortLabel(SensorValueCalculator calculator, Locale locale, boolean userUnits) {
        return calculator.getShortLabel(unitId);
    }
}
