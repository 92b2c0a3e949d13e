package com.obmenix.isxc.settings.model.repositories;

import com.netbotz.model.repository.PurgeConfiguration;

/**
 * The server's repository settings and what its repository jobs are doing.
 */
public class RepositorySettings {

	private final PurgeConfiguration purgeConfiguration;
	private final boolean localRepositoryCacheOnly;
	private final boolean purging;
	private final boolean migrating;

	public RepositorySettings(PurgeConfiguration purgeConfiguration, boolean localRepositoryCacheOnly,
			boolean purging, boolean migrating) {
		this.purgeConfiguration = purgeConfiguration;
		this.localRepositoryCacheOnly = localRepositoryCacheOnly;
		this.purging = purging;
		this.migrating = migrating;
	}

	public PurgeConfiguration getPurgeConfiguration() {
		return purgeConfiguration;
	}

	/** True when new data goes to the remote repositories only. */
	public boolean isLocalRepositoryCacheOnly() {
		return localRepositoryCacheOnly;
	}

	public boolean isPurging() {
		return purging;
	}

	public boolean isMigrating() {
		return migrating;
	}
}
