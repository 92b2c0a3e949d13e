/*
 * Stand-in for the client widget library's GenericHostnameComparator: orders
 * elements by the host name or address of their column.
 */
package com.obmenix.isxc.widgetutils.comparators;

import org.eclipse.jface.viewers.ColumnLabelProvider;

/** IPv4 addresses in numeric order first, then host names in text order. */
public class GenericHostnameComparator extends GenericTextComparator {

    public GenericHostnameComparator(ColumnLabelProvider labelProvider) {
        super(labelProvider);
    }

    @Override
    protected int compareElements(Object a, Object b) {
        long ia = ipv4(text(a));
        long ib = ipv4(text(b));
        if (ia >= 0 && ib >= 0) {
            return Long.compare(ia, ib);
        }
        if (ia >= 0 || ib >= 0) {
            return ia >= 0 ? -1 : 1;
        }
        return super.compareElements(a, b);
    }

    /** The address as a number, or -1 if the text is no dotted IPv4 address. */
    static long ipv4(String text) {
        String[] parts = text.split("\\.", -1); //$NON-NLS-1$
        if (parts.length != 4) {
            return -1;
        }
        long value = 0;
        for (String part : parts) {
            if (!part.matches("\\d{1,3}") || Integer.parseInt(part) > 255) { //$NON-NLS-1$
                return -1;
            }
            value = value * 256 + Integer.parseInt(part);
        }
        return value;
    }
}
