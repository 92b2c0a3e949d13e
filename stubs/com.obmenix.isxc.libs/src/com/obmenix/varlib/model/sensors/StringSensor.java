/*
 * Stand-in for the variable library's StringSensor: a sensor with a text value.
 */
package com.obmenix.varlib.model.sensors;

public class StringSensor extends Sensor {

    private static final long serialVersionUID = 1L;

    public StringSensor(String id, String label) {
        super(id, label);
    }
}
