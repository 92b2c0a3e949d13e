package com.obmenix.isxc.settings.propertyPages.server.labelproviders.backuprestore;

import com.netbotz.model.backup.BackupEntry;

import org.eclipse.jface.viewers.ColumnLabelProvider;

/**
 * Supplies the strings for the backup entry Destination Server column
 */
public class DestinationServerLabelProvider extends ColumnLabelProvider {

    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.ColumnLabelProvider#getText(java.lang.Object)
     */
    @Override
    public String getText(Object element) {

        // getRemoteResource() is used without a null check, so every entry shown here must have a
        // remote resource.
        return (element instanceof BackupEntry)
        ? ((BackupEntry)element).getRemoteResource().getServer()
        : null;
    }
}
