package com.obmenix.isxc.settings.model.timesettings;

import java.util.TimeZone;

/**
 * The server's time zone settings.
 */
public class TimeZoneConfig {

    private TimeZone currentTimeZone;

    public TimeZone getCurrentTimeZone() {
        return currentTimeZone;
    }

    public void setCurrentTimeZone(TimeZone currentTimeZone) {
        this.currentTimeZone = currentTimeZone;
    }
}
