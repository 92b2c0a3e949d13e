/*
 * Stand-in for the variable library's SensorValueCalculator: how the
 * client shows sensor values; here only the units' short labels.
 */
package com.obmenix.varlib.model.sensors;

import java.util.Map;

public class SensorValueCalculator {

    private final Map<String, String> shortLabels;

    /** @param shortLabels the short label of each unit id */
    public SensorValueCalculator(Map<String, String> shortLabels) {
        this.shortLabels = Map.copyOf(shortLabels);
    }

    /** The unit's short label; the id itself for an unknown unit, "" for none. */
    public String getShortLabel(String unitId) {
        if (unitId == null) {
            return ""; //$NON-NLS-1$
        }
        return shortLabels.getOrDefault(unitId, unitId);
    }
}
