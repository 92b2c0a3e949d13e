/*
 * Stand-in for the client widget library's TableSortSelectionListener: sorts a
 * table by a column when its header is clicked, inverting the order on each
 * further click.
 */
package com.obmenix.isxc.widgetutils.sorters;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class TableSortSelectionListener extends SelectionAdapter {

    private final TableViewer viewer;
    private final TableColumn column;
    private final AbstractInvertableViewerSorter sorter;
    private final int defaultDirection;
    private final boolean keepDirection;
    private int direction;

    /**
     * @param defaultDirection SWT.DOWN (ascending) or SWT.UP (descending): the order of the first click
     * @param keepDirection whether a click moving the sort to this column keeps the current direction
     */
    public TableSortSelectionListener(TableViewer viewer, TableColumn column, AbstractInvertableViewerSorter sorter,
            int defaultDirection, boolean keepDirection) {
        this.viewer = viewer;
        this.column = column;
        this.sorter = sorter;
        this.defaultDirection = defaultDirection;
        this.keepDirection = keepDirection;
        this.direction = defaultDirection;
        column.addSelectionListener(this);
    }

    /** Sorts the table by this column in its current direction. */
    public void chooseColumnForSorting() {
        Table table = viewer.getTable();
        table.setSortColumn(column);
        table.setSortDirection(direction);
        final boolean descending = direction == SWT.UP;
        viewer.setComparator(new ViewerComparator() {
            @Override
            public int compare(Viewer v, Object e1, Object e2) {
                int result = sorter.compare(v, e1, e2);
                return descending ? -result : result;
            }
        });
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        Table table = viewer.getTable();
        if (table.getSortColumn() == column) {
            direction = direction == SWT.UP ? SWT.DOWN : SWT.UP;
        } else if (keepDirection && table.getSortDirection() != SWT.NONE) {
            direction = table.getSortDirection();
        } else {
            direction = defaultDirection;
        }
        chooseColumnForSorting();
    }
}
