package com.obmenix.isxc.settings.adaptable;

import java.util.Map;

/**
 * The element of the Server Administration Settings property dialog, with
 * the parameters that the opener hands to its pages.
 */
public class ServerSettingsPropertyPageAdaptable extends SettingsPropertyPageAdaptable {

	private final Map<String, String> parameters;

	public ServerSettingsPropertyPageAdaptable(Map<String, String> parameters) {
		this.parameters = parameters;
	}

	public String getParameter(String name) {
		return parameters.get(name);
	}
}
