package com.obmenix.isxc.settings.model.serveraccess;

/**
 * The server's SSH server: whether it runs now and whether it starts at boot.
 */
public class SSHSettings {

	private final boolean running;
	private final boolean shouldRun;

	public SSHSettings(boolean running, boolean shouldRun) {
		this.running = running;
		this.shouldRun = shouldRun;
	}

	public boolean isRunning() {
		return running;
	}

	/** @return whether the SSH server starts at boot */
	public boolean isShouldRun() {
		return shouldRun;
	}
}
