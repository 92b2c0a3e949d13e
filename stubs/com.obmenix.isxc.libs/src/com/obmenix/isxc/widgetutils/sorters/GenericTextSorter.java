/*
 * Stand-in for the client widget library's GenericTextSorter: orders rows by
 * the text of one column, ignoring case.
 */
package com.obmenix.isxc.widgetutils.sorters;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.Viewer;

public class GenericTextSorter extends AbstractInvertableViewerSorter {

    private final ILabelProvider labelProvider;

    public GenericTextSorter(ILabelProvider labelProvider) {
        this.labelProvider = labelProvider;
    }

    @Override
    public int compare(Viewer viewer, Object e1, Object e2) {
        return collator.compare(text(e1).toLowerCase(), text(e2).toLowerCase());
    }

    protected String text(Object element) {
        String text = labelProvider.getText(element);
        return text == null ? "" : text; //$NON-NLS-1$
    }
}
