/*
 * Stand-in for the ISX Central server's network settings: host name, the
 * interfaces eth0 (public), eth1 (private network A) and eth1b (private
 * network B, not configured at first), DNS, the private network's DHCP
 * service and discovery, kept in memory.
 */
package com.obmenix.isxc.client.server;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.netbotz.model.serveradmin.PrivateNetworkSettings;
import com.netbotz.util.Pair;
import com.netbotz.xfer.settings.IfConfig;
import com.obmenix.isxc.settings.model.network.INetworkSettingsService;
import com.obmenix.varlib.model.bwconfig.DNSSettings;

public class NetworkSettingsService implements INetworkSettingsService {

    private final Map<String, IfConfig> interfaces = new HashMap<>();
    private final DNSSettings dns = new DNSSettings();
    private final PrivateNetworkSettings privateNetwork = new PrivateNetworkSettings();
    private String hostname = "isxcentral"; //$NON-NLS-1$
    private boolean allowOverlap;
    private boolean discovery = true;
    private boolean trapRegistration = true;

    public NetworkSettingsService() {
        interfaces.put("eth0", ifCfg("eth0", "10.20.30.40", "255.255.255.0", "10.20.30.1", "00:c0:b7:4a:10:01")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        interfaces.put("eth1", ifCfg("eth1", "192.168.0.1", "255.255.248.0", "", "00:c0:b7:4a:10:02")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
        dns.setDomain("example.com"); //$NON-NLS-1$
        dns.setDns1("10.20.30.2"); //$NON-NLS-1$
        dns.setDns2("10.20.30.3"); //$NON-NLS-1$
        privateNetwork.setPrivateNetworkStart("192.168.0.10"); //$NON-NLS-1$
        privateNetwork.setPrivateNetworkEnd("192.168.7.254"); //$NON-NLS-1$
        privateNetwork.setPrivateNetworkSubnet("255.255.248.0"); //$NON-NLS-1$
        privateNetwork.setPrivateIPRangeSize(2037);
    }

    private static IfConfig ifCfg(String name, String ip, String mask, String gateway, String mac) {
        IfConfig cfg = new IfConfig(name);
        cfg.setEnabled(true);
        cfg.setIpAddress(ip);
        cfg.setNetMask(mask);
        cfg.setGateway(gateway);
        cfg.setMacAddress(mac);
        return cfg;
    }

    private static IfConfig copy(IfConfig cfg) {
        IfConfig copy = ifCfg(cfg.getIfName(), cfg.getIpAddress(), cfg.getNetMask(), cfg.getGateway(), cfg.getMacAddress());
        copy.setEnabled(cfg.isEnabled());
        return copy;
    }

    private static void copy(PrivateNetworkSettings from, PrivateNetworkSettings to) {
        to.setPrivateNetworkEnabled(from.isPrivateNetworkEnabled());
        to.setPrivateTimeOffsetEnabled(from.isPrivateTimeOffsetEnabled());
        to.setPrivateNetworkStart(from.getPrivateNetworkStart());
        to.setPrivateNetworkEnd(from.getPrivateNetworkEnd());
        to.setPrivateNetworkSubnet(from.getPrivateNetworkSubnet());
        to.setPrivateIPRangeSize(from.getPrivateIPRangeSize());
    }

    private static void copy(DNSSettings from, DNSSettings to) {
        to.setDomain(from.getDomain());
        to.setDns1(from.getDns1());
        to.setDns2(from.getDns2());
        to.setDns3(from.getDns3());
    }

    @Override
    public void loadModel() {
        // the state is held here: the getters always answer the current one
    }

    @Override
    public boolean isPrivateNetworkAvailable() {
        return true;
    }

    @Override
    public synchronized String getHostname() {
        return hostname;
    }

    @Override
    public synchronized IfConfig getIfCfg(String ifName) {
        IfConfig cfg = interfaces.get(ifName);
        return cfg == null ? null : copy(cfg);
    }

    @Override
    public synchronized DNSSettings getDNSSettings() {
        DNSSettings copy = new DNSSettings();
        copy(dns, copy);
        return copy;
    }

    @Override
    public synchronized PrivateNetworkSettings getPrivateNetworkSettings() {
        PrivateNetworkSettings copy = new PrivateNetworkSettings();
        copy(privateNetwork, copy);
        return copy;
    }

    @Override
    public synchronized boolean allowOverlappingNetworks() {
        return allowOverlap;
    }

    @Override
    public synchronized void setNetworkSettings(Pair<String, String> name, List<IfConfig> ifCfgs, DNSSettings dnsSettings,
            PrivateNetworkSettings privNetwork, boolean allowOverlappingNetworks) {
        hostname = name.first;
        for (IfConfig cfg : ifCfgs) {
            IfConfig stored = copy(cfg);
            IfConfig old = interfaces.get(cfg.getIfName());
            if (old != null) {
                stored.setMacAddress(old.getMacAddress()); // the hardware's, not the client's
            }
            interfaces.put(cfg.getIfName(), stored);
        }
        copy(dnsSettings, dns);
        dns.setDomain(name.second);
        copy(privNetwork, privateNetwork);
        allowOverlap = allowOverlappingNetworks;
    }

    @Override
    public synchronized boolean isPrivateDiscoveryEnabled() {
        return discovery;
    }

    @Override
    public synchronized boolean isTrapRegistrationEnabled() {
        return trapRegistration;
    }

    @Override
    public synchronized void setPrivateDiscoverySettings(boolean discoveryEnabled, boolean trapRegistrationEnabled) {
        discovery = discoveryEnabled;
        trapRegistration = trapRegistrationEnabled;
    }
}
