/*
 * Stand-in for the client widget library's TableSortSelectionListener: sorts a
 * table viewer by a column when its header is clicked.
 */
package com.obmenix.isxc.widgetutils.sorters;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * A click on the column sorts by it; a second click turns the order round.
 * SWT.DOWN is the sorter's own order, SWT.UP its inverse.
 */
public class TableSortSelectionListener extends SelectionAdapter {

    private final TableViewer viewer;
    private final TableColumn column;
    private final AbstractInvertableViewerSorter sorter;
    private final int defaultDirection;
    private final boolean keepDirection;

    /**
     * @param keepDirection whether a newly chosen column keeps the table's current direction
     *            instead of starting in the default one
     */
    public TableSortSelectionListener(TableViewer viewer, TableColumn column, AbstractInvertableViewerSorter sorter,
            int defaultDirection, boolean keepDirection) {
        this.viewer = viewer;
        this.column = column;
        this.sorter = sorter;
        this.defaultDirection = defaultDirection;
        this.keepDirection = keepDirection;
        column.addSelectionListener(this);
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        Table table = viewer.getTable();
        int direction;
        if (table.getSortColumn() == column) {
            direction = table.getSortDirection() == SWT.DOWN ? SWT.UP : SWT.DOWN;
        } else {
            direction = keepDirection && table.getSortDirection() != SWT.NONE ? table.getSortDirection() : defaultDirection;
        }
        sort(direction);
    }

    /** Sorts the table by this column in the default direction. */
    public void chooseColumnForSorting() {
        sort(defaultDirection);
    }

    private void sort(int direction) {
        Table table = viewer.getTable();
        table.setSortColumn(column);
        table.setSortDirection(direction);
        viewer.setComparator(direction == SWT.UP ? sorter.getInverseSorter() : sorter);
    }
}
