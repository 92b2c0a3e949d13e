/*
 * Stand-in for the variable library's StateSensor: a sensor whose value is
 * one of a list of states (by index).
 */
package com.obmenix.varlib.model.sensors;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StateSensor extends Sensor {

    private static final long serialVersionUID = 1L;

    private final ArrayList<String> states;

    public StateSensor(String id, String label, String... states) {
        super(id, label);
        this.states = new ArrayList<>(Arrays.asList(states));
    }

    /** The states' labels, by index. */
    public List<String> getStates() {
        return new ArrayList<>(states);
    }
}
