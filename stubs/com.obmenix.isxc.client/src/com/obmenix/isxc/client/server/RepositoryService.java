/*
 * Stand-in for the ISX Central server's repository service: the storage
 * repositories (the server's local disk and the shares it mounts) with the
 * data stored in each, the purge settings, the purge and migration jobs, the
 * file servers the server can reach, and an enterprise server's disk array
 * (rebuilding one drive at first), kept in memory.
 */
package com.obmenix.isxc.client.server;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import com.netbotz.event.EventChannel;
import com.netbotz.model.remoteresource.NfsRemoteResourceConfig;
import com.netbotz.model.remoteresource.RemoteResourceConfig;
import com.netbotz.model.remoteresource.SmbRemoteResourceConfig;
import com.netbotz.model.repository.FileRepositoryConfig;
import com.netbotz.model.repository.PurgeConfiguration;
import com.netbotz.model.repository.RepositoryCondition;
import com.netbotz.model.repository.RepositoryEvent;
import com.netbotz.model.repository.RepositoryInfo;
import com.netbotz.model.repository.RepositoryStatus;
import com.netbotz.xfer.settings.DiskArrayStatus;
import com.obmenix.isxc.login.ServerConnectionData;
import com.obmenix.isxc.settings.model.repositories.IRepositoryService;
import com.obmenix.isxc.settings.model.repositories.RepositorySettings;

public class RepositoryService implements IRepositoryService {

    private static final long GB = 1L << 30;
    private static final long DAY = 24L * 60 * 60 * 1000;
    /** The server keeps a year of data, spread evenly over it. */
    private static final long RETENTION = 365 * DAY;
    private static final String LOCAL_ID = "localRepository"; //$NON-NLS-1$
    private static final String FREE = "free"; //$NON-NLS-1$
    /** Milliseconds a purge or a migration takes. */
    private static final long JOB_TIME = 1500;

    /** A share a file server exports: its free space, whether it is writable, the user and password (SMB). */
    private record Share(long free, boolean writable, String user, String password) {
    }

    /** The shares, by "SMB//host/share" or "NFS//host/export". */
    private final Map<String, Share> shares = new LinkedHashMap<>();
    private final Map<String, FileRepositoryConfig> repos = new LinkedHashMap<>();
    /** The bytes of each kind of data in each repository. */
    private final Map<String, Map<String, Long>> usages = new LinkedHashMap<>();
    private final PurgeConfiguration purge = new PurgeConfiguration(0.9, 0.8, 0.85, true);
    private final ScheduledExecutorService jobs = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "repository jobs"); //$NON-NLS-1$
        thread.setDaemon(true);
        return thread;
    });
    private final long started = System.currentTimeMillis();
    private boolean remoteOnly;
    private boolean purging;
    private boolean migrating;

    public RepositoryService() {
        shares.put("NFS//nas01.example.com/export/isx", new Share(3072 * GB, true, null, null)); //$NON-NLS-1$
        shares.put("NFS//nas02.example.com/export/archive", new Share(1024 * GB, false, null, null)); //$NON-NLS-1$
        shares.put("SMB//fs01.example.com/repository", new Share(800 * GB, true, "isxc", "Repo1!")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

        FileRepositoryConfig local = new FileRepositoryConfig();
        local.setId(LOCAL_ID);
        local.setLabel("Local"); //$NON-NLS-1$
        local.setMaxCapacity(500 * GB);
        repos.put(LOCAL_ID, local);
        usages.put(LOCAL_ID, usage(12 * GB, 3 * GB, 80 * GB, 5 * GB, GB));

        NfsRemoteResourceConfig nfs = new NfsRemoteResourceConfig();
        nfs.setLabel("Archive NAS"); //$NON-NLS-1$
        nfs.setServer("nas01.example.com"); //$NON-NLS-1$
        nfs.setShare("/export/isx"); //$NON-NLS-1$
        nfs.setDirectory("central"); //$NON-NLS-1$
        FileRepositoryConfig archive = new FileRepositoryConfig();
        archive.setId("fileRepositoryConfig_1"); //$NON-NLS-1$
        archive.setLabel(nfs.getLabel());
        archive.setType(FileRepositoryConfig.Type.NFS);
        archive.setRemoteResource(nfs);
        archive.setMaxCapacity(2048 * GB);
        repos.put(archive.getId(), archive);
        usages.put(archive.getId(), usage(40 * GB, 10 * GB, 600 * GB, 0, 0));
    }

    private static Map<String, Long> usage(long alert, long sensor, long surv, long database, long logs) {
        Map<String, Long> usage = new LinkedHashMap<>();
        usage.put("alert", alert); //$NON-NLS-1$
        usage.put("sensor2", sensor); //$NON-NLS-1$
        usage.put("surv", surv); //$NON-NLS-1$
        usage.put("pgsql", database); //$NON-NLS-1$
        usage.put("logs", logs); //$NON-NLS-1$
        return usage;
    }

    @Override
    public synchronized Collection<RepositoryInfo> getRepositories() {
        List<RepositoryInfo> infos = new ArrayList<>();
        for (FileRepositoryConfig config : repos.values()) {
            infos.add(info(config));
        }
        return infos;
    }

    /** The repository as the server sees it now: a share it can't mount is offline. */
    private RepositoryInfo info(FileRepositoryConfig config) {
        Map<String, Long> usage = new LinkedHashMap<>(usages.get(config.getId()));
        if (config.isLocal()) {
            return new RepositoryInfo(config.clone(), RepositoryStatus.ONLINE, condition(config, usage, true), usage, null);
        }
        RepositoryInfo mount = testRepository(config.getRemoteResource());
        if (!config.isEnabled() || mount.getStatus() != RepositoryStatus.ONLINE) {
            return new RepositoryInfo(config.clone(), RepositoryStatus.OFFLINE,
                    config.isEnabled() ? RepositoryCondition.ERROR : null, usage, mount.getStatusMessage());
        }
        return new RepositoryInfo(config.clone(), RepositoryStatus.ONLINE,
                condition(config, usage, mount.getCondition() == RepositoryCondition.READ_WRITE), usage, null);
    }

    private RepositoryCondition condition(FileRepositoryConfig config, Map<String, Long> usage, boolean writable) {
        long used = usage.values().stream().mapToLong(Long::longValue).sum();
        if (config.isReadOnly() || !writable) {
            return RepositoryCondition.READ_ONLY;
        }
        if (purging) {
            return RepositoryCondition.PURGING;
        }
        return used >= config.getMaxCapacity() ? RepositoryCondition.FULL : RepositoryCondition.READ_WRITE;
    }

    @Override
    public synchronized RepositorySettings getRepositorySettings() {
        return new RepositorySettings(copy(purge), remoteOnly, purging, migrating);
    }

    private static PurgeConfiguration copy(PurgeConfiguration from) {
        return new PurgeConfiguration(from.getHighWater(), from.getLowWater(), from.getWarnMark(),
                from.isCapacityAlertEmailEnabled());
    }

    @Override
    public synchronized void updateRepositorySettings(PurgeConfiguration purgeConfig, boolean remoteOnly) {
        purge.setHighWater(purgeConfig.getHighWater());
        purge.setLowWater(purgeConfig.getLowWater());
        purge.setWarnMark(purgeConfig.getWarnMark());
        purge.setCapacityAlertEmailEnabled(purgeConfig.isCapacityAlertEmailEnabled());
        this.remoteOnly = remoteOnly;
        send(RepositoryEvent.Type.SETTINGS_MODIFIED);
    }

    @Override
    public synchronized void createRepository(FileRepositoryConfig config) {
        FileRepositoryConfig copy = config.clone();
        if (copy.getId() == null) {
            copy.setId("fileRepositoryConfig_" + UUID.randomUUID()); //$NON-NLS-1$
        }
        boolean added = repos.put(copy.getId(), copy) == null;
        usages.putIfAbsent(copy.getId(), usage(0, 0, 0, 0, 0));
        send(added ? RepositoryEvent.Type.REPOSITORY_ADDED : RepositoryEvent.Type.REPOSITORY_MODIFIED);
    }

    /** The local repository can't be removed. */
    @Override
    public synchronized void deleteRepository(String id) {
        if (!LOCAL_ID.equals(id) && repos.remove(id) != null) {
            usages.remove(id);
            send(RepositoryEvent.Type.REPOSITORY_DELETED);
        }
    }

    @Override
    public synchronized RepositoryInfo testRepository(RemoteResourceConfig config) {
        String exported = config instanceof SmbRemoteResourceConfig smbShare ? smbShare.getShare()
                : ((NfsRemoteResourceConfig) config).getShare();
        String path = exported.startsWith("/") ? exported : "/" + exported; //$NON-NLS-1$ //$NON-NLS-2$
        String location = "//" + config.getServer() + path; //$NON-NLS-1$
        Share share = shares.get(config.getType() + location);
        String error = null;
        if (share == null) {
            error = "mount error(2): No such file or directory: " + location; //$NON-NLS-1$
        } else if (config instanceof SmbRemoteResourceConfig smb
                && !(share.user().equals(smb.getUserName()) && share.password().equals(smb.getPassword()))) {
            error = "mount error(13): Permission denied: " + location; //$NON-NLS-1$
        }
        if (error != null) {
            return new RepositoryInfo(null, RepositoryStatus.OFFLINE, RepositoryCondition.ERROR, Map.of(), error);
        }
        return new RepositoryInfo(null, RepositoryStatus.ONLINE,
                share.writable() ? RepositoryCondition.READ_WRITE : RepositoryCondition.READ_ONLY,
                Map.of(FREE, share.free()), null);
    }

    /** Moves the local alert, sensor and surveillance data to the first writable remote repository. */
    @Override
    public synchronized void runLocalMigrate() {
        migrating = true;
        send(RepositoryEvent.Type.REPOSITORY_MODIFIED);
        jobs.schedule(() -> {
            synchronized (this) {
                for (FileRepositoryConfig config : repos.values()) {
                    if (!config.isLocal() && info(config).getCondition() == RepositoryCondition.READ_WRITE) {
                        Map<String, Long> local = usages.get(LOCAL_ID);
                        Map<String, Long> remote = usages.get(config.getId());
                        for (String kind : new String[] { "alert", "sensor2", "surv" }) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                            remote.merge(kind, local.put(kind, 0L), Long::sum);
                        }
                        break;
                    }
                }
                migrating = false;
                send(RepositoryEvent.Type.REPOSITORY_MODIFIED);
            }
        }, JOB_TIME, TimeUnit.MILLISECONDS);
    }

    /**
     * Deletes, in every repository, the share of each chosen kind of data that is older than the date: alert
     * history in the database, event log entries in the logs, alert, sensor and surveillance data in their own.
     */
    @Override
    public synchronized void runManualPurge(Calendar endDate, boolean alertHistory, boolean alertBinary,
            boolean sensor, boolean surveillance, boolean taggedSurveillance, boolean eventLog) {
        double older = Math.max(0, Math.min(1,
                (endDate.getTimeInMillis() - (System.currentTimeMillis() - RETENTION)) / (double) RETENTION));
        Map<String, Boolean> kinds = Map.of("pgsql", alertHistory, "alert", alertBinary, "sensor2", sensor, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                "surv", surveillance || taggedSurveillance, "logs", eventLog); //$NON-NLS-1$ //$NON-NLS-2$
        purging = true;
        send(RepositoryEvent.Type.REPOSITORY_MODIFIED);
        jobs.schedule(() -> {
            synchronized (this) {
                for (Map<String, Long> usage : usages.values()) {
                    kinds.forEach((kind, chosen) -> {
                        if (chosen) {
                            usage.put(kind, Math.round(usage.get(kind) * (1 - older)));
                        }
                    });
                }
                purging = false;
                send(RepositoryEvent.Type.REPOSITORY_MODIFIED);
            }
        }, JOB_TIME, TimeUnit.MILLISECONDS);
    }

    /** Four drives; drive 2 rebuilds, one percent every three seconds. */
    @Override
    public DiskArrayStatus getDiskArrayStatus() {
        if (!"ENTERPRISE".equals(ServerConnectionData.getInstance().getServerGrade())) { //$NON-NLS-1$
            return null;
        }
        int percent = (int) Math.min(100, 40 + (System.currentTimeMillis() - started) / 3000);
        return percent < 100 ? new DiskArrayStatus(3, null, percent, 1, 1, 10, 1)
                : new DiskArrayStatus(1, null, 100, 1, 1, 1, 1);
    }

    private static void send(RepositoryEvent.Type type) {
        EventChannel.getInstance().send(new RepositoryEvent(type));
    }
}
