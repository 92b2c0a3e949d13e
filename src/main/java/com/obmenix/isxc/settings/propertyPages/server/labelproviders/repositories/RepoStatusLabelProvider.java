/*
 * Produces the Status column text for repositories, where a disabled configuration takes priority
 * over the repository's reported status.
 */
package com.obmenix.isxc.settings.propertyPages.server.labelproviders.repositories;

import com.obmenix.isxc.settings.Messages;
import com.obmenix.isxc.settings.propertyPages.server.composites.repositories.utils.RepositoryUtils;
import com.netbotz.model.repository.RepositoryInfo;

import org.eclipse.jface.viewers.ColumnLabelProvider;

/**
 * Supplies the strings for the Repository Status column
 */
public class RepoStatusLabelProvider extends ColumnLabelProvider {

    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.ColumnLabelProvider#getText(java.lang.Object)
     */
    @Override
    public String getText(Object element) {

        // The enabled check comes first, so a disabled repository shows the disabled message
        // whatever its status, and getStatus is read only for enabled ones, whose status string
        // goes to the converter; non-repositories get null.
        return (element instanceof RepositoryInfo)
        ? !((RepositoryInfo)element).getConfig().isEnabled()
                ? Messages.repoStatusDisabled
                        : RepositoryUtils.convertStatusText(((RepositoryInfo)element).getStatus().toString())
                        : null;
    }
}
