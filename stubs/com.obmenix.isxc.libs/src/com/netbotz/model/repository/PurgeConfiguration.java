/*
 * Stand-in for the server library's PurgeConfiguration: when the server purges
 * old data from its repositories, as fractions of their total capacity.
 */
package com.netbotz.model.repository;

public class PurgeConfiguration {

    private double highWater;
    private double lowWater;
    private double warnMark;
    private boolean capacityAlertEmailEnabled;

    public PurgeConfiguration(double highWater, double lowWater, double warnMark, boolean capacityAlertEmailEnabled) {
        this.highWater = highWater;
        this.lowWater = lowWater;
        this.warnMark = warnMark;
        this.capacityAlertEmailEnabled = capacityAlertEmailEnabled;
    }

    /** Purging begins at this share of the capacity. */
    public double getHighWater() {
        return highWater;
    }

    public void setHighWater(double highWater) {
        this.highWater = highWater;
    }

    /** Purging stops at this share of the capacity. */
    public double getLowWater() {
        return lowWater;
    }

    public void setLowWater(double lowWater) {
        this.lowWater = lowWater;
    }

    /** The capacity warning is raised at this share of the capacity. */
    public double getWarnMark() {
        return warnMark;
    }

    public void setWarnMark(double warnMark) {
        this.warnMark = warnMark;
    }

    public boolean isCapacityAlertEmailEnabled() {
        return capacityAlertEmailEnabled;
    }

    public void setCapacityAlertEmailEnabled(boolean capacityAlertEmailEnabled) {
        this.capacityAlertEmailEnabled = capacityAlertEmailEnabled;
    }
}
