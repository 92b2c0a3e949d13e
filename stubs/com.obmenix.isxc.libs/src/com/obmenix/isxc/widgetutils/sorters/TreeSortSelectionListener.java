/*
 * Stand-in for the client widget library's TreeSortSelectionListener: sorts a
 * tree by a column when its header is clicked, inverting the order on each
 * further click.
 */
package com.obmenix.isxc.widgetutils.sorters;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;

public class TreeSortSelectionListener extends SelectionAdapter {

    private final TreeViewer viewer;
    private final TreeColumn column;
    private final AbstractInvertableViewerSorter sorter;
    private final int defaultDirection;
    private final boolean keepDirection;
    private int direction;

    /**
     * @param defaultDirection SWT.DOWN (ascending) or SWT.UP (descending): the order of the first click
     * @param keepDirection whether a click moving the sort to this column keeps the current direction
     */
    public TreeSortSelectionListener(TreeViewer viewer, TreeColumn column, AbstractInvertableViewerSorter sorter,
            int defaultDirection, boolean keepDirection) {
        this.viewer = viewer;
        this.column = column;
        this.sorter = sorter;
        this.defaultDirection = defaultDirection;
        this.keepDirection = keepDirection;
        this.direction = defaultDirection;
        column.addSelectionListener(this);
    }

    /** Sorts the tree by this column in its current direction. */
    public void chooseColumnForSorting() {
        Tree tree = viewer.getTree();
        tree.setSortColumn(column);
        tree.setSortDirection(direction);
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
        Tree tree = viewer.getTree();
        if (tree.getSortColumn() == column) {
            direction = direction == SWT.UP ? SWT.DOWN : SWT.UP;
        } else if (keepDirection && tree.getSortDirection() != SWT.NONE) {
            direction = tree.getSortDirection();
        } else {
            direction = defaultDirection;
        }
        chooseColumnForSorting();
    }
}
