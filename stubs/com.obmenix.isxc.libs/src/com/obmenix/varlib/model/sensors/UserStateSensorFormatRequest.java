/*
 * Stand-in for the variable library's UserStateSensorFormatRequest: the
 * user's own labels for some states of a state sensor.
 */
package com.obmenix.varlib.model.sensors;

import java.util.Map;

public class UserStateSensorFormatRequest {

    private final Map<Integer, String> stateLabels;

    /** @param stateLabels the user's label of each renamed state index */
    public UserStateSensorFormatRequest(Map<Integer, String> stateLabels) {
        this.stateLabels = Map.copyOf(stateLabels);
    }

    /** The user's label of the state, or null when the user kept the sensor's. */
    public String getStateLabel(int index) {
        return stateLabels.get(index);
    }
}
