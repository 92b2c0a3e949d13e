/*
 * Stand-in for the client login library's ServerConnectionData: the server the
 * client is logged in to, taken from the settings isxc.server.host (this
 * machine by default) and isxc.server.grade (BASIC, STANDARD or ENTERPRISE).
 */
package com.obmenix.isxc.login;

import com.obmenix.isxc.util.Host;

public final class ServerConnectionData {

    private static final ServerConnectionData INSTANCE = new ServerConnectionData();

    private final Host host = new Host(System.getProperty("isxc.server.host", "localhost")); //$NON-NLS-1$ //$NON-NLS-2$

    private ServerConnectionData() {
    }

    public static ServerConnectionData getInstance() {
        return INSTANCE;
    }

    public Host getHost() {
        return host;
    }

    public String getServerGrade() {
        return System.getProperty("isxc.server.grade", "STANDARD"); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
