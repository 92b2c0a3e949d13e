/*
 * Shows a repository's configured label as its Name column text; elements of other types get null.
 */
package com.obmenix.isxc.settings.propertyPages.server.labelproviders.repositories;

import com.netbotz.model.repository.RepositoryInfo;

import org.eclipse.jface.viewers.ColumnLabelProvider;

/**
 * Supplies the strings for the Repository Name column
 */
public class RepoNameLabelProvider extends ColumnLabelProvider {

    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.ColumnLabelProvider#getText(java.lang.Object)
     */
    @Override
    public String getText(Object element) {

        // The label is returned unchanged with no conversion, and a null config would throw here.
        return (element instanceof RepositoryInfo)
        ? ((RepositoryInfo)element).getConfig().getLabel()
        : null;
    }
}
