/*
 * Supplies the Type column text for backup entries by passing each entry's backup type to the
 * shared backup utilities for its display string; other elements get null.
 */
package com.obmenix.isxc.settings.propertyPages.server.labelproviders.backuprestore;

import com.obmenix.isxc.settings.propertyPages.server.utils.BackupRestoreUtilities;
import com.netbotz.model.backup.BackupEntry;

import org.eclipse.jface.viewers.ColumnLabelProvider;

/**
 * Supplies the strings for the backup entry Type column
 */
public class BackupTypeLabelProvider extends ColumnLabelProvider {

    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.ColumnLabelProvider#getText(java.lang.Object)
     */
    @Override
    public String getText(Object element) {

        // The cast only happens after instanceof succeeds, so null or a foreign row object returns
        // null rather than failing.
        return (element instanceof BackupEntry)
        ? BackupRestoreUtilities.convertBackupTypeToText(((BackupEntry)element).getBackupType())
        : null;
    }
}
