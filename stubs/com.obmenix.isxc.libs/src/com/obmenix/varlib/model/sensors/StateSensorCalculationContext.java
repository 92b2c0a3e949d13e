/*
 * Stand-in for the variable library's StateSensorCalculationContext: the
 * states of a state sensor as they are shown.
 */
package com.obmenix.varlib.model.sensors;

import java.util.ArrayList;
import java.util.List;

public class StateSensorCalculationContext {

    private final StateSensor sensor;

    public StateSensorCalculationContext(StateSensor sensor) {
        this.sensor = sensor;
    }

    /** Each state with the label shown: the user's own where the request has one. */
    public List<StateEnumIndex> getDisplayStateEnumMappings(UserStateSensorFormatRequest request) {
        List<StateEnumIndex> mappings = new ArrayList<>();
        List<String> states = sensor.getStates();
        for (int i = 0; i < states.size(); i++) {
            String userLabel = request == null ? null : request.getStateLabel(i);
            mappings.add(new StateEnumIndex(i, userLabel == null ? states.get(i) : userLabel));
        }
        return mappings;
    }

    /** A state's index and label. */
    public static class StateEnumIndex {

        private final int stateIndex;
        private final String stateLabelString;

        public StateEnumIndex(int stateIndex, String stateLabelString) {
            this.stateIndex = stateIndex;
            this.stateLabelString = stateLabelString;
        }

        public int getStateIndex() {
            return stateIndex;
        }

        public String getStateLabelString() {
            return stateLabelString;
        }
    }
}
