/*
 * Stand-in for the client widget library's AbstractInvertableViewerSorter:
 * the order of one table column, which TableSortSelectionListener applies
 * upwards or inverted.
 */
package com.obmenix.isxc.widgetutils.sorters;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

/**
 * Subclasses give the upward order in compare; the protected collator of
 * ViewerSorter compares texts for the user's locale.
 */
@SuppressWarnings("deprecation")
public abstract class AbstractInvertableViewerSorter extends ViewerSorter {

    @Override
    public abstract int compare(Viewer viewer, Object e1, Object e2);
}
