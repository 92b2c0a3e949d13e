/*
 * Stand-in for the client utility library's IPAddress: a dotted IPv4 address.
 */
package com.obmenix.isxc.util;

public class IPAddress {

    private final long value;

    /**
     * @throws IllegalArgumentException when the text is not four numbers 0..255 joined by dots
     */
    public IPAddress(String text) {
        String[] parts = text == null ? new String[0] : text.trim().split("\\.", -1); //$NON-NLS-1$
        if (parts.length != 4) {
            throw new IllegalArgumentException("not an IPv4 address: " + text); //$NON-NLS-1$
        }
        long v = 0;
        for (String part : parts) {
            if (!part.matches("\\d{1,3}") || Integer.parseInt(part) > 255) { //$NON-NLS-1$
                throw new IllegalArgumentException("not an IPv4 address: " + text); //$NON-NLS-1$
            }
            v = (v << 8) | Integer.parseInt(part);
        }
        value = v;
    }

    /** The address as an unsigned 32-bit number. */
    public long getAsLong() {
        return value;
    }
}
