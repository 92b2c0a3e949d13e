package com.obmenix.isxc.settings.model.server;

import com.obmenix.isxc.settings.model.timesettings.TimeZoneConfig;

/**
 * The ISX Central server's own settings.
 */
public interface ICentralServerService {

    TimeZoneConfig getTimeZoneConfiguration();
}
