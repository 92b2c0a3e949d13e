/*
 * Stand-in for the varlib model's RestCommSettings: how the server reaches
 * an appliance's REST interface.
 */
package com.obmenix.varlib.model.devices;

public interface RestCommSettings {

    boolean isSsl();

    void setSsl(boolean ssl);

    int getPort();

    void setPort(int port);

    SslCertificateVerifyMode getSslVerifyMode();

    void setSslVerifyMode(SslCertificateVerifyMode mode);
}
