package com.obmenix.isxc.settings.propertyPages.server.labelproviders.repositories;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;

/**
 * Supplies the rows of the repositories table from its list of RepositoryInfo
 */
public class RepositoryConfigContentProvider implements IStructuredContentProvider {

    @Override
    public Object[] getElements(Object inputElement) {
        return ((List<?>) inputElement).toArray();
    }
}
