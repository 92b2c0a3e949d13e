/*
 * Stand-in for the variable library's Sensor: a value a device reports.
 */
package com.obmenix.varlib.model.sensors;

import java.io.Serializable;
import java.util.Locale;

public abstract class Sensor implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String id;
    private final String label;

    /** @param id the device's id, "_", and the sensor's id within the device */
    protected Sensor(String id, String label) {
        this.id = id;
        this.label = label;
    }

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    /** The short label of the unit the value is shown in, "" for a value without unit. */
    public String getUnitsShortLabel(SensorValueCalculator calculator, Locale locale, boolean userUnits) {
        return ""; //$NON-NLS-1$
    }
}
