/*
 * Stand-in for the server library's WebServerSettings: the ports of the
 * server's web server (0 = that protocol is off) and whether it sends HSTS.
 */
package com.netbotz.model.serveradmin;

public class WebServerSettings {

    private int httpPort;
    private int httpsPort;
    private boolean hstsEnabled;

    public int getHttpPort() {
        return httpPort;
    }

    public void setHttpPort(int httpPort) {
        this.httpPort = httpPort;
    }

    public int getHttpsPort() {
        return httpsPort;
    }

    public void setHttpsPort(int httpsPort) {
        this.httpsPort = httpsPort;
    }

    public boolean isHstsEnabled() {
        return hstsEnabled;
    }

    public void setHstsEnabled(boolean hstsEnabled) {
        this.hstsEnabled = hstsEnabled;
    }
}
