/*
 * Stand-in for the server library's EmailSettings: the From address and the
 * primary (1) and backup (2) SMTP servers the server sends its mail through.
 */
package com.netbotz.xfer.settings;

public class EmailSettings {

    private String fromAddress;
    private String smtpServer1;
    private String smtpPort1 = "25"; //$NON-NLS-1$
    private boolean ssl1;
    private String smtpUser1;
    private String smtpPass1;
    private String smtpServer2;
    private String smtpPort2 = "25"; //$NON-NLS-1$
    private boolean ssl2;
    private String smtpUser2;
    private String smtpPass2;

    public String getFromAddress() {
        return fromAddress;
    }

    public void setFromAddress(String fromAddress) {
        this.fromAddress = fromAddress;
    }

    public String getSmtpServer1() {
        return smtpServer1;
    }

    public void setSmtpServer1(String smtpServer1) {
        this.smtpServer1 = smtpServer1;
    }

    public String getSmtpPort1() {
        return smtpPort1;
    }

    public void setSmtpPort1(String smtpPort1) {
        this.smtpPort1 = smtpPort1;
    }

    public boolean isSSL1() {
        return ssl1;
    }

    public void setIsSSL1(boolean ssl1) {
        this.ssl1 = ssl1;
    }

    public String getSmtpUser1() {
        return smtpUser1;
    }

    public void setSmtpUser1(String smtpUser1) {
        this.smtpUser1 = smtpUser1;
    }

    /** The password, or null when it is left as it was. */
    public String getSmtpPass1() {
        return smtpPass1;
    }

    public void setSmtpPass1(String smtpPass1) {
        this.smtpPass1 = smtpPass1;
    }

    public String getSmtpServer2() {
        return smtpServer2;
    }

    public void setSmtpServer2(String smtpServer2) {
        this.smtpServer2 = smtpServer2;
    }

    public String getSmtpPort2() {
        return smtpPort2;
    }

    public void setSmtpPort2(String smtpPort2) {
        this.smtpPort2 = smtpPort2;
    }

    public boolean isSSL2() {
        return ssl2;
    }

    public void setIsSSL2(boolean ssl2) {
        this.ssl2 = ssl2;
    }

    public String getSmtpUser2() {
        return smtpUser2;
    }

    public void setSmtpUser2(String smtpUser2) {
        this.smtpUser2 = smtpUser2;
    }

    /** The password, or null when it is left as it was. */
    public String getSmtpPass2() {
        return smtpPass2;
    }

    public void setSmtpPass2(String smtpPass2) {
        this.smtpPass2 = smtpPass2;
    }
}
