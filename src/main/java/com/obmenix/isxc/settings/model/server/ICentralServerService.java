package com.obmenix.isxc.settings.model.server;

import com.obmenix.isxc.settings.model.timesettings.NTPConfig;
import com.obmenix.isxc.settings.model.timesettings.TimeZoneConfig;

/**
 * The ISX Central server's clock, NTP and regional settings.
 */
public interface ICentralServerService {

	/** @return the server's time, milliseconds since the epoch */
	Long getServerTime();

	NTPConfig getNTPConfiguration();

	TimeZoneConfig getTimeZoneConfiguration();

	/**
	 * Asks the server whether it can get the time from each of these NTP servers.
	 *
	 * @return for each server, whether it answered
	 */
	Boolean[] testNTPConfigurations(String[] servers);

	void setNTPConfiguration(String[] servers, boolean enabled);

	/** @param millis the new time, milliseconds since the epoch, as text */
	void setServerTime(String millis);

	void setTimeZoneSettings(String timeZoneId, String localeId, boolean use24Hour);
}
