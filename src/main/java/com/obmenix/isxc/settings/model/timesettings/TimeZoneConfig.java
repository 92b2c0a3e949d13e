package com.obmenix.isxc.settings.model.timesettings;

import java.util.List;
import java.util.TimeZone;

/**
 * The server's regional settings: the locales (ids such as "en_US") and time
 * zones (ids) it offers, and the current locale, zone and clock format.
 */
public class TimeZoneConfig {

	private final List<String> availableLocales;
	private final List<String> availableTimeZones;
	private final String currentLocale;
	private final String currentTimeZone;
	private final LocaleSettings localeSettings;

	public TimeZoneConfig(List<String> availableLocales, List<String> availableTimeZones, String currentLocale,
			String currentTimeZone, boolean twelveHourMode) {
		this.availableLocales = List.copyOf(availableLocales);
		this.availableTimeZones = List.copyOf(availableTimeZones);
		this.currentLocale = currentLocale;
		this.currentTimeZone = currentTimeZone;
		this.localeSettings = new LocaleSettings(twelveHourMode);
	}

	public List<String> getAvailableLocales() {
		return availableLocales;
	}

	public List<String> getAvailableTimeZones() {
		return availableTimeZones;
	}

	public String getCurrentLocale() {
		return currentLocale;
	}

	public TimeZone getCurrentTimeZone() {
		return TimeZone.getTimeZone(currentTimeZone);
	}

	public LocaleSettings getLocaleSettings() {
		return localeSettings;
	}

	/** How the server formats times. */
	public static class LocaleSettings {

		private final boolean twelveHourMode;

		LocaleSettings(boolean twelveHourMode) {
			this.twelveHourMode = twelveHourMode;
		}

		public boolean is12HourMode() {
			return twelveHourMode;
		}
	}
}
