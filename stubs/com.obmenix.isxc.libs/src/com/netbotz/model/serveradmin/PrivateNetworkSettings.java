/*
 * Stand-in for the NetBotz server model's PrivateNetworkSettings: the DHCP
 * service of the server's private network A.
 */
package com.netbotz.model.serveradmin;

public class PrivateNetworkSettings {

    private boolean privateNetworkEnabled;
    private boolean privateTimeOffsetEnabled;
    private String privateNetworkStart = ""; //$NON-NLS-1$
    private String privateNetworkEnd = ""; //$NON-NLS-1$
    private String privateNetworkSubnet = ""; //$NON-NLS-1$
    private int privateIPRangeSize;

    public boolean isPrivateNetworkEnabled() {
        return privateNetworkEnabled;
    }

    public void setPrivateNetworkEnabled(boolean enabled) {
        privateNetworkEnabled = enabled;
    }

    public boolean isPrivateTimeOffsetEnabled() {
        return privateTimeOffsetEnabled;
    }

    public void setPrivateTimeOffsetEnabled(boolean enabled) {
        privateTimeOffsetEnabled = enabled;
    }

    public String getPrivateNetworkStart() {
        return privateNetworkStart;
    }

    public void setPrivateNetworkStart(String start) {
        privateNetworkStart = start;
    }

    public String getPrivateNetworkEnd() {
        return privateNetworkEnd;
    }

    public void setPrivateNetworkEnd(String end) {
        privateNetworkEnd = end;
    }

    public String getPrivateNetworkSubnet() {
        return privateNetworkSubnet;
    }

    public void setPrivateNetworkSubnet(String subnet) {
        privateNetworkSubnet = subnet;
    }

    public int getPrivateIPRangeSize() {
        return privateIPRangeSize;
    }

    public void setPrivateIPRangeSize(int size) {
        privateIPRangeSize = size;
    }
}
