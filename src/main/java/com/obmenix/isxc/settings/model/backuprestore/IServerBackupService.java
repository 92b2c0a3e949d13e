package com.obmenix.isxc.settings.model.backuprestore;

import java.io.File;
import java.util.Collection;

import com.netbotz.model.backup.BackupEntry;
import com.netbotz.model.backup.BackupProperties;
import com.netbotz.model.remoteresource.RemoteResourceConfig;
import com.netbotz.net.url.HttpError;

/**
 * The server's backups: their configurations, the backup password, and the
 * restore of a backup from a backup location.
 */
public interface IServerBackupService {

    Collection<BackupEntry> getBackups();

    BackupProperties getBackupProperties();

    /** Sets the password that encrypts new backups. */
    void setBackupPassword(String password);

    /** Adds the backup, or replaces the one with its id. */
    void createBackup(BackupEntry entry);

    void deleteBackup(BackupEntry entry);

    /** Whether the server can mount the entry's remote resource. */
    boolean testBackup(BackupEntry entry);

    /** Looks for backups at the location. */
    SearchForRestoreResults searchForRestore(RemoteResourceConfig config);

    /**
     * Checks that the backup at the location can be restored with the password
     * (null: the current backup password).
     *
     * @return null when it can; an error, with information when the user may still go on
     */
    HttpError validateRestoreFile(RemoteResourceConfig config, File backup, String password);

    /** Restores the server from the backup at the location; null when it was started. */
    HttpError restoreBackup(RemoteResourceConfig config, File backup, String password);
}
