package com.obmenix.isxc.settings.model.syslog;

import com.obmenix.varlib.model.syslog.SyslogProperties;

/**
 * The syslog forwarding of the ISX Central server.
 */
public interface ISyslogService {

	SyslogProperties getSyslogConfig();

	/**
	 * @throws IllegalArgumentException with the text to show when the server refuses the settings
	 */
	void setSyslogConfig(SyslogProperties properties);
}
