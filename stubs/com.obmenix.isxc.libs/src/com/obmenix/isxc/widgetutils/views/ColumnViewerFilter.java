/*
 * Stand-in for the client widget library's ColumnViewerFilter: selects the
 * elements whose text in any column of the viewer contains the pattern.
 */
package com.obmenix.isxc.widgetutils.views;

import java.util.Locale;

import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.IFilter;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Tree;

public class ColumnViewerFilter implements IFilter {

    private final ColumnViewer viewer;
    private String pattern = ""; //$NON-NLS-1$

    public ColumnViewerFilter(ColumnViewer viewer) {
        this.viewer = viewer;
    }

    /** Case does not matter; blank selects everything. */
    public void setPattern(String pattern) {
        this.pattern = pattern == null ? "" : pattern.trim().toLowerCase(Locale.ROOT); //$NON-NLS-1$
    }

    @Override
    public boolean select(Object element) {
        if (pattern.isEmpty()) {
            return true;
        }
        Control control = viewer.getControl();
        int columns = control instanceof Table ? ((Table) control).getColumnCount()
                : control instanceof Tree ? ((Tree) control).getColumnCount() : 0;
        for (int i = 0; i < Math.max(columns, 1); i++) {
            CellLabelProvider provider = viewer.getLabelProvider(i);
            if (provider instanceof ColumnLabelProvider) {
                String text = ((ColumnLabelProvider) provider).getText(element);
                if (text != null && text.toLowerCase(Locale.ROOT).contains(pattern)) {
                    return true;
                }
            }
        }
        return false;
    }
}
