/*
 * Stand-in for the client widget library's FilteredTreeWithFilter: a tree
 * viewer under a filter text field, filtered by the given pattern filter.
 */
package com.obmenix.isxc.widgetutils.views;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.dialogs.FilteredTree;

import com.obmenix.isxc.widgetutils.filters.TreeViewerPatternFilter;

public class FilteredTreeWithFilter extends FilteredTree {

    public FilteredTreeWithFilter(Composite parent, int treeStyle, TreeViewerPatternFilter filter) {
        super(parent, treeStyle, filter, true, true);
    }
}
