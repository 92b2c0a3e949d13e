/*
 * Stand-in: what the client widget library's TableSortSelectionListener and
 * TreeSortSelectionListener share. Sorts a viewer by a column when its header
 * is clicked, inverting the order on each further click; the subclasses reach
 * the sort column and direction of their Table or Tree, which share no API.
 */
package com.obmenix.isxc.widgetutils.sorters;

import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

public abstract class ColumnSortSelectionListener extends SelectionAdapter {

    private final StructuredViewer viewer;
    private final AbstractInvertableViewerSorter sorter;
    private final int defaultDirection;
    private final boolean keepDirection;
    private int direction;

    /**
     * @param defaultDirection SWT.DOWN (ascending) or SWT.UP (descending): the order of the first click
     * @param keepDirection whether a click moving the sort to this column keeps the current direction
     */
    ColumnSortSelectionListener(StructuredViewer viewer, AbstractInvertableViewerSorter sorter, int defaultDirection,
            boolean keepDirection) {
        this.viewer = viewer;
        this.sorter = sorter;
        this.defaultDirection = defaultDirection;
        this.keepDirection = keepDirection;
        this.direction = defaultDirection;
    }

    /** Whether the control is sorted by this column. */
    abstract boolean isSortColumn();

    /** The control's sort direction. */
    abstract int getSortDirection();

    /** Shows the control sorted by this column in the direction. */
    abstract void showSort(int sortDirection);

    /** Sorts the viewer by this column in its current direction. */
    public void chooseColumnForSorting() {
        showSort(direction);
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
        if (isSortColumn()) {
            direction = direction == SWT.UP ? SWT.DOWN : SWT.UP;
        } else if (keepDirection && getSortDirection() != SWT.NONE) {
            direction = getSortDirection();
        } else {
            direction = defaultDirection;
        }
        chooseColumnForSorting();
    }
}
