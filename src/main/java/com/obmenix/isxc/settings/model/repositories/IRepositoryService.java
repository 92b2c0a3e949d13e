package com.obmenix.isxc.settings.model.repositories;

import java.util.Calendar;
import java.util.Collection;

import com.netbotz.model.remoteresource.RemoteResourceConfig;
import com.netbotz.model.repository.FileRepositoryConfig;
import com.netbotz.model.repository.PurgeConfiguration;
import com.netbotz.model.repository.RepositoryInfo;
import com.netbotz.xfer.settings.DiskArrayStatus;

/**
 * The server's storage repositories, their purge settings and its disk array.
 */
public interface IRepositoryService {

	Collection<RepositoryInfo> getRepositories();

	RepositorySettings getRepositorySettings();

	void updateRepositorySettings(PurgeConfiguration purgeConfig, boolean remoteOnly);

	/** Adds the repository, or replaces the one with its id. */
	void createRepository(FileRepositoryConfig config);

	void deleteRepository(String id);

	/** Mounts the share as a repository would be: its status, condition, message and "free" space. */
	RepositoryInfo testRepository(RemoteResourceConfig config);

	/** Moves the data of the local repository to the remote ones. */
	void runLocalMigrate();

	/** Deletes the chosen kinds of data recorded before the date. */
	void runManualPurge(Calendar endDate, boolean alertHistory, boolean alertBinary, boolean sensor,
			boolean surveillance, boolean taggedSurveillance, boolean eventLog);

	/** Null when the server has no disk array. */
	DiskArrayStatus getDiskArrayStatus();
}
