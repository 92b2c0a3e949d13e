/*
 * Stand-in for the client widget library's InvertableComparator: a comparator
 * whose order follows a table's sort direction.
 */
package com.obmenix.isxc.widgetutils.comparators;

import java.util.Comparator;

import org.eclipse.swt.SWT;

public abstract class InvertableComparator<T> implements Comparator<T> {

    private int direction = SWT.DOWN;

    /** SWT.DOWN sorts in ascending order, SWT.UP in descending order. */
    public void setSortDirection(int direction) {
        this.direction = direction;
    }

    @Override
    public final int compare(T a, T b) {
        int result = compareAscending(a, b);
        return direction == SWT.UP ? -result : result;
    }

    protected abstract int compareAscending(T a, T b);
}
