/*
 * Stand-in for the client widget library's TreeViewerPatternFilter: keeps the
 * rows of a tree viewer with a column text that matches the filter text.
 */
package com.obmenix.isxc.widgetutils.filters;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.dialogs.PatternFilter;

public class TreeViewerPatternFilter extends PatternFilter {

    public TreeViewerPatternFilter() {
        setIncludeLeadingWildcard(true);
    }

    /** A row matches when the text of any of its columns does. */
    @Override
    protected boolean isLeafMatch(Viewer viewer, Object element) {
        if (!(viewer instanceof TreeViewer)) {
            return super.isLeafMatch(viewer, element);
        }
        TreeViewer tree = (TreeViewer) viewer;
        int columns = Math.max(1, tree.getTree().getColumnCount());
        for (int i = 0; i < columns; i++) {
            Object provider = tree.getLabelProvider(i);
            String text = null;
            if (provider instanceof org.eclipse.jface.viewers.ILabelProvider) {
                text = ((org.eclipse.jface.viewers.ILabelProvider) provider).getText(element);
            } else if (provider instanceof ITableLabelProvider) {
                text = ((ITableLabelProvider) provider).getColumnText(element, i);
            }
            if (text != null && wordMatches(text)) {
                return true;
            }
        }
        return false;
    }
}
