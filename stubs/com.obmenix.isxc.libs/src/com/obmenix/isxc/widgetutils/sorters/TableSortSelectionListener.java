/*
 * Stand-in for the client widget library's TableSortSelectionListener: sorts a
 * table by a column when its header is clicked, inverting the order on each
 * further click.
 */
package com.obmenix.isxc.widgetutils.sorters;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.TableColumn;

public class TableSortSelectionListener extends ColumnSortSelectionListener {

    private final TableViewer viewer;
    private final TableColumn column;

    /**
     * @param defaultDirection SWT.DOWN (ascending) or SWT.UP (descending): the order of the first click
     * @param keepDirection whether a click moving the sort to this column keeps the current direction
     */
    public TableSortSelectionListener(TableViewer viewer, TableColumn column, AbstractInvertableViewerSorter sorter,
            int defaultDirection, boolean keepDirection) {
        super(viewer, sorter, defaultDirection, keepDirection);
        this.viewer = viewer;
        this.column = column;
        column.addSelectionListener(this);
    }

    @Override
    boolean isSortColumn() {
        return viewer.getTable().getSortColumn() == column;
    }

    @Override
    int getSortDirection() {
        return viewer.getTable().getSortDirection();
    }

    @Override
    void showSort(int sortDirection) {
        viewer.getTable().setSortColumn(column);
        viewer.getTable().setSortDirection(sortDirection);
    }
}
