/*
 * Stand-in for the NetBotz transfer library's IfConfig: the configuration of
 * one network interface of the server (eth0, eth1, eth1b).
 */
package com.netbotz.xfer.settings;

public class IfConfig {

    private final String ifName;
    private boolean enabled;
    private String ipAddress = ""; //$NON-NLS-1$
    private String netMask = ""; //$NON-NLS-1$
    private String gateway = ""; //$NON-NLS-1$
    private String macAddress = ""; //$NON-NLS-1$

    public IfConfig(String ifName) {
        this.ifName = ifName;
    }

    public String getIfName() {
        return ifName;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getNetMask() {
        return netMask;
    }

    public void setNetMask(String netMask) {
        this.netMask = netMask;
    }

    public String getGateway() {
        return gateway;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }
}
