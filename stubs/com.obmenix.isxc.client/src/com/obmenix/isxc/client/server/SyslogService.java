/*
 * Stand-in for the ISX Central server's syslog forwarding settings: kept in
 * memory, checked as the server checks them.
 */
package com.obmenix.isxc.client.server;

import com.obmenix.isxc.settings.model.syslog.ISyslogService;
import com.obmenix.varlib.model.syslog.SyslogProperties;

public class SyslogService implements ISyslogService {

    private SyslogProperties stored = new SyslogProperties();

    @Override
    public synchronized SyslogProperties getSyslogConfig() {
        return copy(stored);
    }

    @Override
    public synchronized void setSyslogConfig(SyslogProperties properties) {
        if (properties.isEnabled() && properties.getSyslogServerHostname().trim().isEmpty()) {
            throw new IllegalArgumentException("The syslog server host is required."); //$NON-NLS-1$
        }
        if (properties.getSyslogServerPort() < 1 || properties.getSyslogServerPort() > 65535) {
            throw new IllegalArgumentException("The syslog server port must be from 1 to 65535."); //$NON-NLS-1$
        }
        if (properties.getSocketConnectTimeoutInMillis() < 1000 || properties.getSocketConnectTimeoutInMillis() > 60000
                || properties.getMaxRetryCount() < 0 || properties.getMaxRetryCount() > 10) {
            throw new IllegalArgumentException("The TCP timeout must be 1 to 60 seconds, the retries 0 to 10."); //$NON-NLS-1$
        }
        stored = copy(properties);
        stored.setSyslogServerHostname(properties.getSyslogServerHostname().trim());
    }

    private static SyslogProperties copy(SyslogProperties from) {
        SyslogProperties to = new SyslogProperties();
        to.setEnabled(from.isEnabled());
        to.setSyslogServerHostname(from.getSyslogServerHostname());
        to.setSyslogServerPort(from.getSyslogServerPort());
        to.setMessageFormat(from.getMessageFormat());
        to.setFacility(from.getFacility());
        to.setProtocol(from.getProtocol());
        to.setSocketConnectTimeoutInMillis(from.getSocketConnectTimeoutInMillis());
        to.setMaxRetryCount(from.getMaxRetryCount());
        to.setPostfix(from.getPostfix());
        return to;
    }
}
