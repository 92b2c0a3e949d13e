/*
 * Stand-in for the client widget library's ICountableContentProvider: a
 * content provider that a filter bar can filter and count.
 */
package com.obmenix.isxc.widgetutils.views;

import org.eclipse.jface.viewers.IFilter;

public interface ICountableContentProvider {

    void addChangeListener(IChangeListener listener);

    /** Shows only the elements that the filter selects (all for null). */
    void setTextFilter(IFilter filter);
}
