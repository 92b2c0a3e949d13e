package com.obmenix.isxc.settings.model.serveraccess;

import com.netbotz.model.serveradmin.CryptoPolicySettings;
import com.netbotz.model.serveradmin.WebServerSettings;
import com.netbotz.net.url.HttpError;

/**
 * The server's access settings: its web server, SSH server, SNMP agent and
 * cryptographic policy.
 */
public interface IServerAccessService {

	WebServerSettings getWebSettings();

	void setWebSettings(WebServerSettings settings);

	SSHSettings getSSHSettings();

	void setSSHSettings(SSHSettings settings);

	SNMPSettings getSNMPSettings();

	void setSNMPSettings(SNMPSettings settings);

	CryptoPolicySettings getSecurityPolicy();

	/**
	 * Sets the cryptographic policy.
	 *
	 * @return null when the server took it, else the server's refusal
	 */
	HttpError setSecurityPolicy(CryptoPolicySettings settings);
}
