package com.obmenix.isxc.settings.propertyPages.server.labelproviders.backuprestore;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;

/**
 * Supplies the backup entries of the backup table from its list of entries.
 */
public class BackupEntryContentProvider implements IStructuredContentProvider {

    @Override
    public Object[] getElements(Object inputElement) {
        return (inputElement instanceof List) ? ((List<?>) inputElement).toArray() : new Object[0];
    }
}
