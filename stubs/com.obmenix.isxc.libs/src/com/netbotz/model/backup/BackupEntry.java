/*
 * Stand-in for the server library's BackupEntry: a configured backup job, its
 * destination, schedule and the state of its last run.
 */
package com.netbotz.model.backup;

import java.util.Calendar;

import com.netbotz.model.common.SchedulerEntry;
import com.netbotz.model.remoteresource.RemoteResourceConfig;

public class BackupEntry extends SchedulerEntry {

    /** What a backup holds; MOUNT_TEST only checks that the destination can be mounted. */
    public enum BackupType {
        CONFIGURATION, FULL, SYNCHRONIZED, MOUNT_TEST
    }

    /** How the destination is mounted. */
    public enum BackupMountType {
        SMB, NFS
    }

    private RemoteResourceConfig remoteResource;
    private String remoteResourceId;
    private BackupType backupType = BackupType.FULL;
    private BackupMountType backupMountType;
    private String cron;
    private Calendar startTime = never();
    private Calendar endTime = never();
    private int lastResult = -1;
    private float configPercent = -1;
    private float reposPercent = -1;
    private boolean compressed;

    private static Calendar never() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(0);
        return calendar;
    }

    public RemoteResourceConfig getRemoteResource() {
        return remoteResource;
    }

    public void setRemoteResource(RemoteResourceConfig remoteResource) {
        this.remoteResource = remoteResource;
    }

    public String getRemoteResourceId() {
        return remoteResourceId;
    }

    public void setRemoteResourceId(String remoteResourceId) {
        this.remoteResourceId = remoteResourceId;
    }

    public BackupType getBackupType() {
        return backupType;
    }

    /** Takes the type's name in any case, with or without its underscore ("mounttest"). */
    public void setBackupType(String type) {
        for (BackupType value : BackupType.values()) {
            if (value.name().replace("_", "").equalsIgnoreCase(type.replace("_", ""))) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                backupType = value;
                return;
            }
        }
        throw new IllegalArgumentException("unknown backup type " + type); //$NON-NLS-1$
    }

    public BackupMountType getBackupMountType() {
        return backupMountType;
    }

    public void setBackupMountType(String type) {
        backupMountType = BackupMountType.valueOf(type);
    }

    /** The schedule: a Quartz cron expression (seconds minutes hours day-of-month month day-of-week). */
    public String getCron() {
        return cron;
    }

    public void setCron(String cron) {
        this.cron = cron;
    }

    /** The start of the last run; 0 ms when it never ran. */
    public Calendar getStartTime() {
        return startTime;
    }

    public void setStartTime(Calendar startTime) {
        this.startTime = startTime;
    }

    /** The end of the last run; 0 ms when it never ended. */
    public Calendar getEndTime() {
        return endTime;
    }

    public void setEndTime(Calendar endTime) {
        this.endTime = endTime;
    }

    /** The result of the last run: 0 succeeded, 1 failed, 2 canceled, else unknown. */
    public int getLastResultInt() {
        return lastResult;
    }

    public void setLastResultInt(int lastResult) {
        this.lastResult = lastResult;
    }

    /** Progress of the running backup's configuration part in percent; below 0 when not running. */
    public float getConfigPercent() {
        return configPercent;
    }

    public void setConfigPercent(float configPercent) {
        this.configPercent = configPercent;
    }

    /** Progress of the running backup's repository part in percent; below 0 when not running. */
    public float getReposPercent() {
        return reposPercent;
    }

    public void setReposPercent(float reposPercent) {
        this.reposPercent = reposPercent;
    }

    public boolean getCompressed() {
        return compressed;
    }

    public void setCompressed(boolean compressed) {
        this.compressed = compressed;
    }

    @Override
    public BackupEntry clone() {
        BackupEntry copy = (BackupEntry) super.clone();
        copy.remoteResource = remoteResource == null ? null : remoteResource.clone();
        copy.startTime = (Calendar) startTime.clone();
        copy.endTime = (Calendar) endTime.clone();
        return copy;
    }
}
