/*
 * Gets and sets the server's session inactivity timeout settings as one object.
 */
package com.obmenix.isxc.settings.model.session;

import com.netbotz.model.serveradmin.SessionInactivityTimeoutSettings;

/**
 * The server's client session settings.
 */
public interface ISessionService {

	SessionInactivityTimeoutSettings getSessionSettings();

	void setSessionSettings(SessionInactivityTimeoutSettings settings);
}
