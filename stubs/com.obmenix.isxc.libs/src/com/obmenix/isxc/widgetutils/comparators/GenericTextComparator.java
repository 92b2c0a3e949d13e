/*
 * Stand-in for the client widget library's GenericTextComparator: orders rows
 * by the text of one column, ignoring case.
 */
package com.obmenix.isxc.widgetutils.comparators;

import java.text.Collator;

import org.eclipse.jface.viewers.ColumnLabelProvider;

public class GenericTextComparator extends InvertableComparator<Object> {

    private final Collator collator = Collator.getInstance();
    protected final ColumnLabelProvider labelProvider;

    public GenericTextComparator(ColumnLabelProvider labelProvider) {
        this.labelProvider = labelProvider;
        collator.setStrength(Collator.SECONDARY);
    }

    @Override
    protected int compareAscending(Object a, Object b) {
        return collator.compare(text(a), text(b));
    }

    protected String text(Object element) {
        String text = labelProvider.getText(element);
        return text == null ? "" : text; //$NON-NLS-1$
    }
}
