package com.obmenix.isxc.settings.model.timesettings;

/**
 * The server's NTP set-up: its three NTP server entries (blank when unused)
 * and whether it takes its time by NTP.
 */
public class NTPConfig {

	private final String[] ntpServers;
	private final boolean ntpEnabled;

	public NTPConfig(String[] ntpServers, boolean ntpEnabled) {
		this.ntpServers = ntpServers.clone();
		this.ntpEnabled = ntpEnabled;
	}

	public String[] getNtpServers() {
		return ntpServers.clone();
	}

	public boolean isNTPEnabled() {
		return ntpEnabled;
	}
}
