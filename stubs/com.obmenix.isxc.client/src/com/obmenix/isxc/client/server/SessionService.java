/*
 * Stand-in for the ISX Central server's session settings: kept in memory.
 */
package com.obmenix.isxc.client.server;

import com.netbotz.model.serveradmin.SessionInactivityTimeoutSettings;
import com.obmenix.isxc.settings.model.session.ISessionService;

public class SessionService implements ISessionService {

    private boolean active = true;
    private int minutes = 30;

    @Override
    public synchronized SessionInactivityTimeoutSettings getSessionSettings() {
        SessionInactivityTimeoutSettings settings = new SessionInactivityTimeoutSettings();
        settings.setSessionInactivityActive(active);
        settings.setSessionInactivityTimeoutInterval(minutes);
        return settings;
    }

    @Override
    public synchronized void setSessionSettings(SessionInactivityTimeoutSettings settings) {
        active = settings.isSessionInactivityActive();
        minutes = settings.getSessionInactivityTimeoutInterval();
    }
}
