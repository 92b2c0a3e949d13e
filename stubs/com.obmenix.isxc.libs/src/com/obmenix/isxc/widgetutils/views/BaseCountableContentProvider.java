/*
 * Stand-in for the client widget library's BaseCountableContentProvider: keeps
 * the viewer's input and the filtered, sorted part of it that is shown.
 */
package com.obmenix.isxc.widgetutils.views;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Collection;

import org.eclipse.jface.viewers.IFilter;

public abstract class BaseCountableContentProvider implements ICountableContentProvider {

    /** All elements; subclasses set it from the viewer's input. */
    protected Collection<?> input;
    /** The elements shown, as {@link #dataChanged()} last computed them. */
    protected List<Object> filteredInput = new ArrayList<Object>();

    private Comparator<Object> comparator;
    private IFilter filter;
    private final List<IChangeListener> listeners = new ArrayList<IChangeListener>();

    @SuppressWarnings("unchecked")
    public void setComparator(Comparator<?> comparator) {
        this.comparator = (Comparator<Object>) comparator;
        dataChanged();
    }

    @Override
    public void setTextFilter(IFilter filter) {
        this.filter = filter;
        dataChanged();
    }

    @Override
    public void addChangeListener(IChangeListener listener) {
        listeners.add(listener);
    }

    /** Filters and sorts the input again into filteredInput, and tells the listeners. */
    protected void dataChanged() {
        filteredInput.clear();
        if (input != null) {
            for (Object element : input) {
                if (filter == null || filter.select(element)) {
                    filteredInput.add(element);
                }
            }
            if (comparator != null) {
                filteredInput.sort(comparator);
            }
        }
        for (IChangeListener listener : listeners) {
            listener.contentChanged();
        }
    }
}
