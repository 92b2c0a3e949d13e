package com.obmenix.isxc.settings.model.device;

/**
 * The credentials the server logs in with on the NetBotz appliances whose
 * address lies in the host range (one address, or first-last).
 */
public class BotAuthenticationSettings {

	private final String hostRange;
	private final String username;
	private final String password;

	public BotAuthenticationSettings(String hostRange, String username, String password) {
		this.hostRange = hostRange;
		this.username = username;
		this.password = password;
	}

	public String getHostRange() {
		return hostRange;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}
}
