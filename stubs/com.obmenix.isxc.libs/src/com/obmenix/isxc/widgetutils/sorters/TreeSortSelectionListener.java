/*
 * Stand-in for the client widget library's TreeSortSelectionListener: sorts a
 * tree by a column when its header is clicked, inverting the order on each
 * further click.
 */
package com.obmenix.isxc.widgetutils.sorters;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.TreeColumn;

public class TreeSortSelectionListener extends ColumnSortSelectionListener {

    private final TreeViewer viewer;
    private final TreeColumn column;

    /**
     * @param defaultDirection SWT.DOWN (ascending) or SWT.UP (descending): the order of the first click
     * @param keepDirection whether a click moving the sort to this column keeps the current direction
     */
    public TreeSortSelectionListener(TreeViewer viewer, TreeColumn column, AbstractInvertableViewerSorter sorter,
            int defaultDirection, boolean keepDirection) {
        super(viewer, sorter, defaultDirection, keepDirection);
        this.viewer = viewer;
        this.column = column;
        column.addSelectionListener(this);
    }

    @Override
    boolean isSortColumn() {
        return viewer.getTree().getSortColumn() == column;
    }

    @Override
    int getSortDirection() {
        return viewer.getTree().getSortDirection();
    }

    @Override
    void showSort(int sortDirection) {
        viewer.getTree().setSortColumn(column);
        viewer.getTree().setSortDirection(sortDirection);
    }
}
