/*
 * Stand-in for the client widget library's InvertableComparator: a comparator
 * of viewer elements that a column header click turns around.
 */
package com.obmenix.isxc.widgetutils.comparators;

import java.util.Comparator;

import org.eclipse.swt.SWT;

/**
 * Compares viewer elements through a source of their texts (a column's label
 * provider). SWT.DOWN, the direction of a first click, sorts ascending; SWT.UP
 * sorts descending.
 */
public abstract class InvertableComparator<T> implements Comparator<Object> {

    protected final T source;
    private int direction = SWT.DOWN;

    protected InvertableComparator(T source) {
        this.source = source;
    }

    public void setSortDirection(int direction) {
        this.direction = direction;
    }

    @Override
    public final int compare(Object a, Object b) {
        int result = compareElements(a, b);
        return direction == SWT.UP ? -result : result;
    }

    /** The ascending order of two elements. */
    protected abstract int compareElements(Object a, Object b);
}
