/*
 * Stand-in for the NetBotz utility library's IpNetwork: an IPv4 network given
 * as "address/netmask" (dotted), with its address arithmetic.
 */
package com.netbotz.util;

import com.obmenix.isxc.util.IPAddress;

public class IpNetwork {

    private final long network;
    private final long mask;

    /** @throws IllegalArgumentException if the address or the netmask is invalid */
    public IpNetwork(String spec) {
        int slash = spec.indexOf('/');
        if (slash < 0) {
            throw new IllegalArgumentException("Not address/netmask: " + spec); //$NON-NLS-1$
        }
        long address = new IPAddress(spec.substring(0, slash)).getAsLong();
        String maskText = spec.substring(slash + 1).trim();
        if (!verifyNetmask(maskText)) {
            throw new IllegalArgumentException("Not a netmask: " + maskText); //$NON-NLS-1$
        }
        mask = new IPAddress(maskText).getAsLong();
        network = address & mask;
    }

    /** True for a dotted IPv4 netmask: ones followed by zeros. */
    public static boolean verifyNetmask(String text) {
        long value;
        try {
            value = new IPAddress(text).getAsLong();
        } catch (IllegalArgumentException e) {
            return false;
        }
        long inverted = ~value & 0xFFFFFFFFL;
        return (inverted & (inverted + 1)) == 0;
    }

    /** True if the two networks share an address; false for null. */
    public boolean overlaps(IpNetwork other) {
        if (other == null) {
            return false;
        }
        long common = mask & other.mask;
        return (network & common) == (other.network & common);
    }

    public boolean contains(String address) {
        return (new IPAddress(address).getAsLong() & mask) == network;
    }

    /** The first host address: the network address itself on a /31 or /32. */
    public String getMinHost() {
        return IPAddress.toString(hostCount() > 2 ? network + 1 : network);
    }

    /** The last host address: below the broadcast address unless the network is a /31 or /32. */
    public String getMaxHost() {
        long broadcast = network | (~mask & 0xFFFFFFFFL);
        return IPAddress.toString(hostCount() > 2 ? broadcast - 1 : broadcast);
    }

    private long hostCount() {
        return (~mask & 0xFFFFFFFFL) + 1;
    }
}
