/*
 * Builds the Scheduled Days column text by parsing each backup entry's cron string into a
 * CronSchedule and asking the shared utilities for its days wording; other elements get null.
 */
package com.obmenix.isxc.settings.propertyPages.server.labelproviders.backuprestore;

import com.obmenix.isxc.settings.propertyPages.server.utils.BackupRestoreUtilities;
import com.netbotz.model.backup.BackupEntry;
import com.netbotz.threadsched.CronSchedule;

import org.eclipse.jface.viewers.ColumnLabelProvider;

/**
 * Supplies the strings for the backup entry Scheduled Days column
 */
public class ScheduledDaysLabelProvider extends ColumnLabelProvider {

    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.ColumnLabelProvider#getText(java.lang.Object)
     */
    @Override
    public String getText(Object element) {

        // A new CronSchedule is built on every call, so each time a label is requested the cron
        // string is parsed again; nothing is cached.
        return (element instanceof BackupEntry)
        ? BackupRestoreUtilities.getDaysString(new CronSchedule(((BackupEntry)element).getCron()))
        : null;
    }
}
