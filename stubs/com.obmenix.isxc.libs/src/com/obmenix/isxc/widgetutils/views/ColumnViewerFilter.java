/*
 * Stand-in for the client widget library's ColumnViewerFilter.
 */
package com.obmenix.isxc.widgetutils.views;

import java.util.Locale;

import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.IFilter;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Tree;

/** Keeps the rows where the text of some column of the viewer contains the filter text, ignoring case. */
public class ColumnViewerFilter implements IFilter {

    private final ColumnViewer viewer;
    private String text = ""; //$NON-NLS-1$

    public ColumnViewerFilter(ColumnViewer viewer) {
        this.viewer = viewer;
    }

    public void setText(String text) {
        this.text = text.trim().toLowerCase(Locale.ROOT);
    }

    @Override
    public boolean select(Object element) {
        if (text.isEmpty()) {
            return true;
        }
        int columns = viewer.getControl() instanceof Table ? ((Table) viewer.getControl()).getColumnCount()
                : ((Tree) viewer.getControl()).getColumnCount();
        for (int i = 0; i < columns; i++) {
            CellLabelProvider provider = viewer.getLabelProvider(i);
            if (provider instanceof ColumnLabelProvider) {
                String label = ((ColumnLabelProvider) provider).getText(element);
                if (label != null && label.toLowerCase(Locale.ROOT).contains(text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
