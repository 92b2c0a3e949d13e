/*
 * Stand-in for the client widget library's TableSortSelectionListener: sorts
 * a table viewer by a column when its header is clicked.
 */
package com.obmenix.isxc.widgetutils.sorters;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TableColumn;

/**
 * A click on the column's header sorts by it in the initial direction; a
 * click on the header of the sort column inverts the direction.
 */
public class TableSortSelectionListener extends SelectionAdapter {

    private final TableViewer viewer;
    private final TableColumn column;
    private final AbstractInvertableViewerSorter sorter;
    private final int initialDirection;
    private final boolean keepDirection;
    private int direction;

    /**
     * @param initialDirection SWT.UP or SWT.DOWN
     * @param keepDirection whether the column, chosen again, keeps the
     *            direction it last had rather than the initial one
     */
    public TableSortSelectionListener(TableViewer viewer, TableColumn column, AbstractInvertableViewerSorter sorter,
            int initialDirection, boolean keepDirection) {
        this.viewer = viewer;
        this.column = column;
        this.sorter = sorter;
        this.initialDirection = initialDirection;
        this.keepDirection = keepDirection;
        this.direction = initialDirection;
        column.addSelectionListener(this);
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (viewer.getTable().getSortColumn() == column) {
            direction = direction == SWT.UP ? SWT.DOWN : SWT.UP;
            sort();
        } else {
            chooseColumnForSorting();
        }
    }

    /** Makes this column the sort column of the table. */
    public void chooseColumnForSorting() {
        if (!keepDirection) {
            direction = initialDirection;
        }
        sort();
    }

    private void sort() {
        viewer.getTable().setSortColumn(column);
        viewer.getTable().setSortDirection(direction);
        final int sign = direction == SWT.UP ? -1 : 1;
        viewer.setComparator(new ViewerComparator() {
            @Override
            public int compare(Viewer v, Object e1, Object e2) {
                return sign * sorter.compare(v, e1, e2);
            }
        });
    }
}
