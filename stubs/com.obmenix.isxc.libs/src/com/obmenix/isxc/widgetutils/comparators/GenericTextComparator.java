/*
 * Stand-in for the client widget library's GenericTextComparator: orders
 * elements by the text of their column.
 */
package com.obmenix.isxc.widgetutils.comparators;

import java.text.Collator;

import org.eclipse.jface.viewers.ColumnLabelProvider;

/** Orders by column text: numbers by value (before words), words as the locale sorts them. */
public class GenericTextComparator extends InvertableComparator<ColumnLabelProvider> {

    private final Collator collator = Collator.getInstance();

    public GenericTextComparator(ColumnLabelProvider labelProvider) {
        super(labelProvider);
    }

    protected String text(Object element) {
        String text = source.getText(element);
        return text == null ? "" : text.trim(); //$NON-NLS-1$
    }

    @Override
    protected int compareElements(Object a, Object b) {
        String ta = text(a);
        String tb = text(b);
        Double na = number(ta);
        Double nb = number(tb);
        if (na != null && nb != null) {
            return na.compareTo(nb);
        }
        if (na != null || nb != null) {
            return na != null ? -1 : 1;
        }
        return collator.compare(ta, tb);
    }

    private static Double number(String text) {
        try {
            return Double.valueOf(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
