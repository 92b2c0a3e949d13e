/*
 * Stand-in for the ISX Central server library's class of this name:
 * only the members that the settings plug-in calls.
 */
package com.netbotz.model.serveradmin;

/**
 * Whether the server ends inactive client sessions, and after how many minutes.
 */
public class SessionInactivityTimeoutSettings {

    private boolean sessionInactivityActive;
    private int sessionInactivityTimeoutInterval;

    public boolean isSessionInactivityActive() {
        return sessionInactivityActive;
    }

    public void setSessionInactivityActive(boolean active) {
        this.sessionInactivityActive = active;
    }

    public int getSessionInactivityTimeoutInterval() {
        return sessionInactivityTimeoutInterval;
    }

    public void setSessionInactivityTimeoutInterval(int minutes) {
        this.sessionInactivityTimeoutInterval = minutes;
    }
}
