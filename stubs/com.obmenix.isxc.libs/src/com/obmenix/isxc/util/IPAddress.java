/*
 * Stand-in for the client utility library's IPAddress: a dotted IPv4 address.
 */
package com.obmenix.isxc.util;

public class IPAddress {

    private final long value;

    /** @throws IllegalArgumentException if the text is no dotted IPv4 address */
    public IPAddress(String text) {
        String[] parts = text == null ? new String[0] : text.trim().split("\\.", -1); //$NON-NLS-1$
        if (parts.length != 4) {
            throw new IllegalArgumentException("Not an IPv4 address: " + text); //$NON-NLS-1$
        }
        long v = 0;
        for (String part : parts) {
            if (!part.matches("\\d{1,3}") || Integer.parseInt(part) > 255) { //$NON-NLS-1$
                throw new IllegalArgumentException("Not an IPv4 address: " + text); //$NON-NLS-1$
            }
            v = (v << 8) | Integer.parseInt(part);
        }
        value = v;
    }

    public long getAsLong() {
        return value;
    }

    public static String toString(long address) {
        return ((address >> 24) & 255) + "." + ((address >> 16) & 255) + "." //$NON-NLS-1$ //$NON-NLS-2$
                + ((address >> 8) & 255) + "." + (address & 255); //$NON-NLS-1$
    }

    @Override
    public String toString() {
        return toString(value);
    }
}
