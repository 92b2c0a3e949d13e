/*
 * Stand-in for the client widget library's BaseCountableContentProvider.
 */
package com.obmenix.isxc.widgetutils.views;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.jface.viewers.IFilter;

/**
 * Keeps the rows of its input that pass the text filter, in the comparator's
 * order; subclasses set {@link #input} and call {@link #dataChanged()}.
 */
public abstract class BaseCountableContentProvider implements ICountableContentProvider {

    protected Collection<?> input;
    protected List<Object> filteredInput;
    private Comparator<Object> comparator;
    private IFilter filter;
    private final List<IChangeListener> listeners = new CopyOnWriteArrayList<>();

    @Override
    public void addChangeListener(IChangeListener changeListener) {
        listeners.add(changeListener);
    }

    @Override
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

    /** Refilters and resorts the input into {@link #filteredInput}. */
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
            listener.dataChanged();
        }
    }
}
