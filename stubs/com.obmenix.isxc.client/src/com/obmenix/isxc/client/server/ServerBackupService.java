/*
 * Stand-in for the ISX Central server's backup service: the backup
 * configurations, the backup password, the file servers the server can mount
 * and the backups stored on them, kept in memory; backup jobs run on a timer.
 */
package com.obmenix.isxc.client.server;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import com.netbotz.event.EventChannel;
import com.netbotz.job.JobState;
import com.netbotz.model.backup.BackupEntry;
import com.netbotz.model.backup.BackupEvent;
import com.netbotz.model.backup.BackupProperties;
import com.netbotz.model.common.PersistentUtils;
import com.netbotz.model.common.SchedulerEvent;
import com.netbotz.model.remoteresource.NfsRemoteResourceConfig;
import com.netbotz.model.remoteresource.RemoteResourceConfig;
import com.netbotz.model.remoteresource.SmbRemoteResourceConfig;
import com.netbotz.net.url.HttpError;
import com.obmenix.isxc.login.ServerConnectionData;
import com.obmenix.isxc.settings.model.backuprestore.IServerBackupService;
import com.obmenix.isxc.settings.model.backuprestore.SearchForRestoreResults;

public class ServerBackupService implements IServerBackupService {

    /** The MAC address of this server. */
    static final String SERVER_MAC = "00:C0:B7:4A:21:9E"; //$NON-NLS-1$
    private static final String OTHER_MAC = "00:C0:B7:13:57:C2"; //$NON-NLS-1$
    private static final String VERSION = "8.2.1"; //$NON-NLS-1$
    /** Milliseconds between two steps of a running backup. */
    private static final long STEP = 300;

    /** A backup stored at a location: the server that made it and the password it is encrypted with. */
    private record StoredBackup(String mac, String password) {
    }

    /** The shares the file servers export ("SMB//host/share" or "NFS//host/export") with their user and password (SMB). */
    private final Map<String, String[]> shares = new LinkedHashMap<>();
    /** The backups at each location ("SMB//host/share/dir"), by file name. */
    private final Map<String, Map<String, StoredBackup>> files = new LinkedHashMap<>();
    private final Map<String, BackupEntry> backups = new LinkedHashMap<>();
    private final Map<String, ScheduledFuture<?>> running = new LinkedHashMap<>();
    private final ScheduledExecutorService jobs = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "backup jobs"); //$NON-NLS-1$
        thread.setDaemon(true);
        return thread;
    });
    private String password;
    private String restoredBackup;

    public ServerBackupService() {
        shares.put("SMB//fs01.example.com/backups", new String[] { "isxc", "Backup1!" }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        shares.put("NFS//nas01.example.com/export/backups", new String[0]); //$NON-NLS-1$
        // the backups that the server this one replaced left on the file server
        Map<String, StoredBackup> old = new LinkedHashMap<>();
        old.put("backup_isxc02_20261130020000_8.1.4", new StoredBackup(OTHER_MAC, "Backup1!")); //$NON-NLS-1$ //$NON-NLS-2$
        old.put("configuration_isxc02_20261201020000_8.1.4", new StoredBackup(OTHER_MAC, "Backup1!")); //$NON-NLS-1$ //$NON-NLS-2$
        files.put("SMB//fs01.example.com/backups/isxc", old); //$NON-NLS-1$

        SmbRemoteResourceConfig smb = new SmbRemoteResourceConfig();
        smb.setId("nbRemoteResourceConfig_1"); //$NON-NLS-1$
        smb.setServer("fs01.example.com"); //$NON-NLS-1$
        smb.setShare("backups"); //$NON-NLS-1$
        smb.setDirectory("isxc"); //$NON-NLS-1$
        smb.setUserName("isxc"); //$NON-NLS-1$
        smb.setPassword("Backup1!"); //$NON-NLS-1$
        smb.setDomain("EXAMPLE"); //$NON-NLS-1$
        BackupEntry entry = new BackupEntry();
        entry.setId("backupEntry_1"); //$NON-NLS-1$
        entry.setRemoteResource(smb);
        entry.setRemoteResourceId(smb.getId());
        entry.setBackupMountType(BackupEntry.BackupMountType.SMB.name());
        entry.setBackupType(BackupEntry.BackupType.FULL.name());
        entry.setEnabled(true);
        entry.setCron("0 0 2 ? * 2,4,6"); //$NON-NLS-1$
        entry.setCompressed(true);
        backups.put(entry.getId(), entry);
    }

    @Override
    public synchronized Collection<BackupEntry> getBackups() {
        List<BackupEntry> copies = new ArrayList<>();
        backups.values().forEach(entry -> copies.add(entry.clone()));
        return copies;
    }

    @Override
    public synchronized BackupProperties getBackupProperties() {
        return new BackupProperties(password != null);
    }

    @Override
    public synchronized void setBackupPassword(String password) {
        this.password = password;
    }

    @Override
    public synchronized void createBackup(BackupEntry entry) {
        BackupEntry copy = entry.clone();
        if (copy.getId() == null) {
            copy.setId(PersistentUtils.createId("backupEntry_")); //$NON-NLS-1$
        }
        boolean isNew = backups.put(copy.getId(), copy) == null;
        send(copy, isNew ? SchedulerEvent.Type.CREATE : SchedulerEvent.Type.UPDATE);
    }

    @Override
    public synchronized void deleteBackup(BackupEntry entry) {
        BackupEntry removed = backups.remove(entry.getId());
        if (removed != null) {
            ScheduledFuture<?> job = running.remove(removed.getId());
            if (job != null) {
                job.cancel(false);
            }
            send(removed, SchedulerEvent.Type.DELETE);
        }
    }

    /** Mounts the entry's share as its mount type says: an SMB mount of an NFS export fails, and the reverse. */
    @Override
    public synchronized boolean testBackup(BackupEntry entry) {
        return entry.getBackupMountType().name().equals(entry.getRemoteResource().getType()) && canMount(entry.getRemoteResource());
    }

    @Override
    public synchronized SearchForRestoreResults searchForRestore(RemoteResourceConfig config) {
        Map<File, String> found = new LinkedHashMap<>();
        if (!canMount(config)) {
            return new SearchForRestoreResults(true, found, SERVER_MAC);
        }
        files.getOrDefault(location(config), Map.of()).forEach((name, backup) -> found.put(new File(name), backup.mac()));
        return new SearchForRestoreResults(false, found, SERVER_MAC);
    }

    @Override
    public synchronized HttpError validateRestoreFile(RemoteResourceConfig config, File backup, String password) {
        StoredBackup stored = canMount(config) ? files.getOrDefault(location(config), Map.of()).get(backup.getPath()) : null;
        if (stored == null) {
            return new HttpError(404, "The backup " + backup.getPath() + " was not found at the backup location.", null, null); //$NON-NLS-1$ //$NON-NLS-2$
        }
        if (!Objects.equals(stored.password(), password == null ? this.password : password)) {
            return new HttpError(403, "The password does not match the password of the backup.", null, null); //$NON-NLS-1$
        }
        if (!stored.mac().equals(SERVER_MAC)) {
            return new HttpError(409, "The backup was made on another server", //$NON-NLS-1$
                    "This backup was made on another server (" + stored.mac() + "). Restoring it changes the identity " //$NON-NLS-1$ //$NON-NLS-2$
                            + "and network settings of this server. Do you want to continue?", null); //$NON-NLS-1$
        }
        return null;
    }

    @Override
    public synchronized HttpError restoreBackup(RemoteResourceConfig config, File backup, String password) {
        HttpError error = validateRestoreFile(config, backup, password);
        if (error != null && error.getInformation() == null) {
            return error;
        }
        // This does not restore anything, unlike the restore that the 409 message above describes,
        // which changes the server's identity and network settings; it only records the location
        // and file name, which getRestoredBackup then returns.
        restoredBackup = location(config) + '/' + backup.getPath();
        return null;
    }

    /** The location and file of the last backup restored, or null. */
    public synchronized String getRestoredBackup() {
        return restoredBackup;
    }

    /** Runs the backup now: Running with its progress, then Idle with its result. */
    synchronized void startBackup(BackupEntry request) {
        BackupEntry entry = backups.get(request.getId());
        if (entry == null || running.containsKey(entry.getId())) {
            return;
        }
        entry.setJobState(JobState.RUNNING);
        entry.setStartTime(Calendar.getInstance());
        entry.setConfigPercent(0);
        entry.setReposPercent(entry.getBackupType() == BackupEntry.BackupType.CONFIGURATION ? -1 : 0);
        send(entry, SchedulerEvent.Type.STATE);
        running.put(entry.getId(), jobs.scheduleWithFixedDelay(() -> step(entry.getId()), STEP, STEP, TimeUnit.MILLISECONDS));
    }

    synchronized void stopBackup(BackupEntry request) {
        ScheduledFuture<?> job = running.remove(request.getId());
        if (job != null) {
            job.cancel(false);
            finish(backups.get(request.getId()), JobState.CANCELLED, 2);
        }
    }

    private synchronized void step(String id) {
        BackupEntry entry = backups.get(id);
        if (entry == null || !running.containsKey(id)) {
            return;
        }
        if (password == null || !canMount(entry.getRemoteResource())) {
            running.remove(id).cancel(false);
            finish(entry, JobState.IDLE, 1);
        } else if (entry.getConfigPercent() < 100) {
            entry.setConfigPercent(entry.getConfigPercent() + 50);
            send(entry, SchedulerEvent.Type.STATE);
        } else if (entry.getReposPercent() >= 0 && entry.getReposPercent() < 100) {
            entry.setReposPercent(entry.getReposPercent() + 50);
            send(entry, SchedulerEvent.Type.STATE);
        } else {
            running.remove(id).cancel(false);
            String prefix = switch (entry.getBackupType()) {
                case CONFIGURATION -> "configuration"; //$NON-NLS-1$
                case SYNCHRONIZED -> "synchronized"; //$NON-NLS-1$
                default -> "backup"; //$NON-NLS-1$
            };
            String name = prefix + '_' + ServerConnectionData.getInstance().getHost() + '_'
                    + new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT).format(entry.getStartTime().getTime()) + '_' + VERSION; //$NON-NLS-1$
            files.computeIfAbsent(location(entry.getRemoteResource()), k -> new LinkedHashMap<>())
                    .put(name, new StoredBackup(SERVER_MAC, password));
            finish(entry, JobState.IDLE, 0);
        }
    }

    private void finish(BackupEntry entry, JobState state, int result) {
        entry.setJobState(state);
        entry.setEndTime(Calendar.getInstance());
        entry.setLastResultInt(result);
        entry.setConfigPercent(-1);
        entry.setReposPercent(-1);
        send(entry, SchedulerEvent.Type.STATE);
    }

    /** Whether a file server exports the share and, for SMB, takes the user and password. */
    private boolean canMount(RemoteResourceConfig config) {
        String[] share = shares.get(share(config));
        return share != null && (!(config instanceof SmbRemoteResourceConfig)
                || (share[0].equalsIgnoreCase(((SmbRemoteResourceConfig) config).getUserName())
                        && share[1].equals(((SmbRemoteResourceConfig) config).getPassword())));
    }

    private static String share(RemoteResourceConfig config) {
        String share = config instanceof SmbRemoteResourceConfig ? ((SmbRemoteResourceConfig) config).getShare()
                : ((NfsRemoteResourceConfig) config).getShare();
        return config.getType() + "//" + config.getServer().toLowerCase(Locale.ROOT) + '/' + trim(share); //$NON-NLS-1$
    }

    private static String location(RemoteResourceConfig config) {
        String dir = config instanceof SmbRemoteResourceConfig ? ((SmbRemoteResourceConfig) config).getDirectory()
                : ((NfsRemoteResourceConfig) config).getDirectory();
        dir = trim(dir);
        return share(config) + (dir.isEmpty() ? "" : "/" + dir); //$NON-NLS-1$ //$NON-NLS-2$
    }

    private static String trim(String path) {
        return path == null ? "" : path.replaceAll("^/+|/+$", ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

    private static void send(BackupEntry entry, SchedulerEvent.Type type) {
        EventChannel.getInstance().send(new BackupEvent(entry.clone(), type));
    }
}
