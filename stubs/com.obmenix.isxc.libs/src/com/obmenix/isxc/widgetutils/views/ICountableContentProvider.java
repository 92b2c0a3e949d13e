/*
 * Stand-in for the client widget library's ICountableContentProvider.
 */
package com.obmenix.isxc.widgetutils.views;

import java.util.Comparator;

import org.eclipse.jface.viewers.IFilter;

/** A content provider that filters and sorts its rows itself, for a CustomViewerFilterBar. */
public interface ICountableContentProvider {

    void addChangeListener(IChangeListener changeListener);

    void setComparator(Comparator<?> comparator);

    void setTextFilter(IFilter filter);
}
