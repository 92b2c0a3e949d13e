/*
 * Stand-in for the client widget library's GenericTextSorter: orders the rows
 * of a column by the text its label provider shows.
 */
package com.obmenix.isxc.widgetutils.sorters;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.Viewer;

public class GenericTextSorter extends AbstractInvertableViewerSorter {

    private final ILabelProvider labelProvider;

    public GenericTextSorter(ILabelProvider labelProvider) {
        this.labelProvider = labelProvider;
    }

    /** Compares the texts without regard to case; a missing text comes first. */
    @Override
    public int compare(Viewer viewer, Object e1, Object e2) {
        String text1 = labelProvider.getText(e1);
        String text2 = labelProvider.getText(e2);
        if (text1 == null || text2 == null) {
            return text1 == null ? (text2 == null ? 0 : -1) : 1;
        }
        return collator.compare(text1.toLowerCase(), text2.toLowerCase());
    }
}
