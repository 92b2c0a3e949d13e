/*
 * Stand-in for the client widget library's GenericTextSorter: sorts a column
 * by the text its label provider shows.
 */
package com.obmenix.isxc.widgetutils.sorters;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.Viewer;

public class GenericTextSorter extends AbstractInvertableViewerSorter {

    private final ILabelProvider labelProvider;

    public GenericTextSorter(ILabelProvider labelProvider) {
        this.labelProvider = labelProvider;
    }

    /** By the shown texts, ignoring case; empty texts last. */
    @Override
    public int compare(Viewer viewer, Object e1, Object e2) {
        String text1 = text(e1);
        String text2 = text(e2);
        if (text1.isEmpty() || text2.isEmpty()) {
            return Boolean.compare(text1.isEmpty(), text2.isEmpty());
        }
        return collator.compare(text1.toLowerCase(), text2.toLowerCase());
    }

    protected String text(Object element) {
        String text = labelProvider.getText(element);
        return text == null ? "" : text; //$NON-NLS-1$
    }
}
