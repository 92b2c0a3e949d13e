/*
 * Stand-in for the client widget library's GenericHostnameComparator: orders
 * rows by a host column, IPv4 addresses by their numbers, names by text.
 */
package com.obmenix.isxc.widgetutils.comparators;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import com.obmenix.isxc.util.IPAddress;

public class GenericHostnameComparator extends GenericTextComparator {

    public GenericHostnameComparator(ColumnLabelProvider labelProvider) {
        super(labelProvider);
    }

    @Override
    protected int compareAscending(Object a, Object b) {
        Long ipA = address(text(a));
        Long ipB = address(text(b));
        if (ipA != null && ipB != null) {
            return ipA.compareTo(ipB);
        }
        if (ipA != null || ipB != null) {
            return ipA != null ? -1 : 1; // addresses before names
        }
        return super.compareAscending(a, b);
    }

    private static Long address(String text) {
        try {
            return new IPAddress(text).getAsLong();
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
