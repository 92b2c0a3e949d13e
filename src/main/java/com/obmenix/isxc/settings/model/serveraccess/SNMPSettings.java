package com.obmenix.isxc.settings.model.serveraccess;

/**
 * The server's SNMP agent: whether it is on, its port, its read and
 * read-write community names and its system contact and location.
 */
public class SNMPSettings {

	private final boolean enabled;
	private final int port;
	private final String readPassword;
	private final String writePassword;
	private final String sysContact;
	private final String sysLocation;

	public SNMPSettings(boolean enabled, int port, String readPassword, String writePassword, String sysContact,
			String sysLocation) {
		this.enabled = enabled;
		this.port = port;
		this.readPassword = readPassword;
		this.writePassword = writePassword;
		this.sysContact = sysContact;
		this.sysLocation = sysLocation;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public int getPort() {
		return port;
	}

	public String getReadPassword() {
		return readPassword;
	}

	public String getWritePassword() {
		return writePassword;
	}

	public String getSysContact() {
		return sysContact;
	}

	public String getSysLocation() {
		return sysLocation;
	}
}
