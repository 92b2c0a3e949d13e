package com.obmenix.isxc.settings.model.network;

import java.util.List;

import com.netbotz.model.serveradmin.PrivateNetworkSettings;
import com.netbotz.util.Pair;
import com.netbotz.xfer.settings.IfConfig;
import com.obmenix.varlib.model.bwconfig.DNSSettings;

/**
 * The server's network settings: its host name, its interfaces (public
 * "eth0", private "eth1" and "eth1b"), DNS, the DHCP service of the private
 * network and the discovery of devices on it.
 */
public interface INetworkSettingsService {

	/** Reads the settings from the server; the getters then answer from them. */
	void loadModel();

	boolean isPrivateNetworkAvailable();

	String getHostname();

	/** The interface of this name, or null if the server has none configured. */
	IfConfig getIfCfg(String ifName);

	DNSSettings getDNSSettings();

	PrivateNetworkSettings getPrivateNetworkSettings();

	boolean allowOverlappingNetworks();

	/**
	 * Saves the settings.
	 * 
	 * @param hostname host name (first) and domain (second)
	 * @param ifCfgs the interfaces to change
	 */
	void setNetworkSettings(Pair<String, String> hostname, List<IfConfig> ifCfgs, DNSSettings dnsSettings,
			PrivateNetworkSettings privNetwork, boolean allowOverlappingNetworks);

	boolean isPrivateDiscoveryEnabled();

	boolean isTrapRegistrationEnabled();

	void setPrivateDiscoverySettings(boolean discoveryEnabled, boolean trapRegistrationEnabled);
}
