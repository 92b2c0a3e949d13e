/*
 * Stand-in for the varlib model's RestCommSettingsImpl: plain HTTP on port 80
 * until set otherwise.
 */
package com.obmenix.varlib.model.devices.impl;

import com.obmenix.varlib.model.devices.RestCommSettings;
import com.obmenix.varlib.model.devices.SslCertificateVerifyMode;

public class RestCommSettingsImpl implements RestCommSettings {

    private boolean ssl;
    private int port = 80;
    private SslCertificateVerifyMode sslVerifyMode = SslCertificateVerifyMode.VERIFY_NONE;

    @Override
    public boolean isSsl() {
        return ssl;
    }

    @Override
    public void setSsl(boolean ssl) {
        this.ssl = ssl;
    }

    @Override
    public int getPort() {
        return port;
    }

    @Override
    public void setPort(int port) {
        this.port = port;
    }

    @Override
    public SslCertificateVerifyMode getSslVerifyMode() {
        return sslVerifyMode;
    }

    @Override
    public void setSslVerifyMode(SslCertificateVerifyMode mode) {
        this.sslVerifyMode = mode;
    }
}
