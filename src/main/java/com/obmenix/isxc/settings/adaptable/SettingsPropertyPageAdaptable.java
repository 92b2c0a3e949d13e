package com.obmenix.isxc.settings.adaptable;

import org.eclipse.core.runtime.IAdaptable;

/**
 * The element of a settings property dialog. The dialog shows the pages
 * registered for its class; a page raises the reboot flag when its change
 * takes effect only after the client restarts.
 */
public abstract class SettingsPropertyPageAdaptable implements IAdaptable {

	private boolean rebootFlag;

	/**
	 * Raises the flag. Once a page has raised it, another page's
	 * <code>false</code> does not lower it.
	 */
	public void setRebootFlag(boolean reboot) {
		rebootFlag |= reboot;
	}

	public boolean getRebootFlag() {
		return rebootFlag;
	}

	@Override
	public <T> T getAdapter(Class<T> adapter) {
		return null;
	}
}
