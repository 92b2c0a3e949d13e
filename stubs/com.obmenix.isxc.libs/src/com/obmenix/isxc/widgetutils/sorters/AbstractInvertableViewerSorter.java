/*
 * Stand-in for the client widget library's AbstractInvertableViewerSorter: the
 * ascending order of one column; TableSortSelectionListener inverts it.
 */
package com.obmenix.isxc.widgetutils.sorters;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

@SuppressWarnings("deprecation")
public abstract class AbstractInvertableViewerSorter extends ViewerSorter {

    @Override
    public abstract int compare(Viewer viewer, Object e1, Object e2);
}
