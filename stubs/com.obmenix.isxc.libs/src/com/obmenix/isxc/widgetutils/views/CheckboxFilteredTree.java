/*
 * Stand-in for the client widget library's CheckboxFilteredTree: a filtered
 * tree whose viewer is a check-box tree viewer.
 */
package com.obmenix.isxc.widgetutils.views;

import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import com.obmenix.isxc.widgetutils.filters.TreeViewerPatternFilter;

public class CheckboxFilteredTree extends FilteredTreeWithFilter {

    public CheckboxFilteredTree(Composite parent, int treeStyle, TreeViewerPatternFilter filter) {
        super(parent, treeStyle | SWT.CHECK, filter);
    }

    @Override
    protected TreeViewer doCreateTreeViewer(Composite parent, int style) {
        return new CheckboxTreeViewer(parent, style);
    }
}
