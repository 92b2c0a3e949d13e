/*
 * Stand-in for the ISX Central server's job control (the device library's
 * IDeviceDiscoveryService): starts and stops scheduled jobs now.
 */
package com.obmenix.isxc.client.server;

import org.eclipse.ui.PlatformUI;

import com.netbotz.job.JobState;
import com.netbotz.model.backup.BackupEntry;
import com.netbotz.model.common.GroupScheduleEntry;
import com.netbotz.model.common.SchedulerEntry;
import com.obmenix.isxc.device.model.device.IDeviceDiscoveryService;
import com.obmenix.isxc.settings.model.backuprestore.IServerBackupService;
import com.obmenix.isxc.settings.model.device.IDeviceSettingsService;

public class DeviceDiscoveryService implements IDeviceDiscoveryService {

    @Override
    public void startDeviceDiscovery(SchedulerEntry entry) {
        if (entry instanceof GroupScheduleEntry) {
            deviceSettings().setJobState((GroupScheduleEntry) entry, JobState.RUNNING);
        } else if (entry instanceof BackupEntry) {
            backups().startBackup((BackupEntry) entry);
        }
    }

    @Override
    public void stopDeviceDiscovery(SchedulerEntry entry) {
        if (entry instanceof GroupScheduleEntry) {
            deviceSettings().setJobState((GroupScheduleEntry) entry, JobState.IDLE);
        } else if (entry instanceof BackupEntry) {
            backups().stopBackup((BackupEntry) entry);
        }
    }

    private static DeviceSettingsService deviceSettings() {
        return (DeviceSettingsService) PlatformUI.getWorkbench().getService(IDeviceSettingsService.class);
    }

    private static ServerBackupService backups() {
        return (ServerBackupService) PlatformUI.getWorkbench().getService(IServerBackupService.class);
    }
}
