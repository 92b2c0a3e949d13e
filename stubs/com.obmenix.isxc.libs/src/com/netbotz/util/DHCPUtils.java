/*
 * Stand-in for the NetBotz utility library's DHCPUtils: DHCP address range arithmetic.
 */
package com.netbotz.util;

import com.obmenix.isxc.util.IPAddress;

public final class DHCPUtils {

    private DHCPUtils() {
    }

    /** The number of addresses from start to end, both included. */
    public static long getTotalAddressCount(IPAddress start, IPAddress end) throws IllegalIpRangeException {
        if (start.getAsLong() > end.getAsLong()) {
            throw new IllegalIpRangeException(start + " is above " + end); //$NON-NLS-1$
        }
        return end.getAsLong() - start.getAsLong() + 1;
    }
}
