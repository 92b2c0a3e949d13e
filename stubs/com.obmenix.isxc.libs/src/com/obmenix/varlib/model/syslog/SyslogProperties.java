/*
 * Stand-in for the server model library's SyslogProperties: the server's
 * syslog forwarding settings.
 */
package com.obmenix.varlib.model.syslog;

public class SyslogProperties {

    private boolean enabled;
    private String syslogServerHostname = ""; //$NON-NLS-1$
    private int syslogServerPort = 514;
    private MessageFormat messageFormat = MessageFormat.RFC5424;
    private Facility facility = Facility.LOCAL0;
    private Protocol protocol = Protocol.UDP;
    private int socketConnectTimeoutInMillis = 5000;
    private int maxRetryCount = 3;
    private String postfix = ""; //$NON-NLS-1$

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getSyslogServerHostname() {
        return syslogServerHostname;
    }

    public void setSyslogServerHostname(String syslogServerHostname) {
        this.syslogServerHostname = syslogServerHostname;
    }

    public int getSyslogServerPort() {
        return syslogServerPort;
    }

    public void setSyslogServerPort(int syslogServerPort) {
        this.syslogServerPort = syslogServerPort;
    }

    public MessageFormat getMessageFormat() {
        return messageFormat;
    }

    public void setMessageFormat(MessageFormat messageFormat) {
        this.messageFormat = messageFormat;
    }

    public Facility getFacility() {
        return facility;
    }

    public void setFacility(Facility facility) {
        this.facility = facility;
    }

    public Protocol getProtocol() {
        return protocol;
    }

    public void setProtocol(Protocol protocol) {
        this.protocol = protocol;
    }

    public int getSocketConnectTimeoutInMillis() {
        return socketConnectTimeoutInMillis;
    }

    public void setSocketConnectTimeoutInMillis(int socketConnectTimeoutInMillis) {
        this.socketConnectTimeoutInMillis = socketConnectTimeoutInMillis;
    }

    public int getMaxRetryCount() {
        return maxRetryCount;
    }

    public void setMaxRetryCount(int maxRetryCount) {
        this.maxRetryCount = maxRetryCount;
    }

    public String getPostfix() {
        return postfix;
    }

    public void setPostfix(String postfix) {
        this.postfix = postfix;
    }
}
