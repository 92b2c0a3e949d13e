/*
 * Stand-in for the client widget library's GenericHostnameSorter: sorts a
 * column of host names and addresses.
 */
package com.obmenix.isxc.widgetutils.sorters;

import java.util.regex.Pattern;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.Viewer;

public class GenericHostnameSorter extends GenericTextSorter {

    private static final Pattern IPV4 = Pattern.compile("\\d{1,3}(\\.\\d{1,3}){3}"); //$NON-NLS-1$

    public GenericHostnameSorter(ILabelProvider labelProvider) {
        super(labelProvider);
    }

    /** IPv4 addresses first, in numeric order, then names by text. */
    @Override
    public int compare(Viewer viewer, Object e1, Object e2) {
        String text1 = text(e1);
        String text2 = text(e2);
        boolean ip1 = IPV4.matcher(text1).matches();
        boolean ip2 = IPV4.matcher(text2).matches();
        if (ip1 && ip2) {
            return Long.compare(number(text1), number(text2));
        }
        if (ip1 != ip2) {
            return ip1 ? -1 : 1;
        }
        return super.compare(viewer, e1, e2);
    }

    private static long number(String address) {
        long value = 0;
        for (String part : address.split("\\.")) { //$NON-NLS-1$
            value = value * 256 + Integer.parseInt(part);
        }
        return value;
    }
}
