/*
 * Stand-in for the varlib model's DNSSettings: the server's domain and DNS servers.
 */
package com.obmenix.varlib.model.bwconfig;

public class DNSSettings {

    private String domain = ""; //$NON-NLS-1$
    private String dns1 = ""; //$NON-NLS-1$
    private String dns2 = ""; //$NON-NLS-1$
    private String dns3 = ""; //$NON-NLS-1$

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getDns1() {
        return dns1;
    }

    public void setDns1(String dns1) {
        this.dns1 = dns1;
    }

    public String getDns2() {
        return dns2;
    }

    public void setDns2(String dns2) {
        this.dns2 = dns2;
    }

    public String getDns3() {
        return dns3;
    }

    public void setDns3(String dns3) {
        this.dns3 = dns3;
    }
}
