/*
 * Stand-in for the NetBotz SSL library's SSLKeyLength: the RSA key lengths a
 * server certificate can be made with.
 */
package com.netbotz.ssl;

public enum SSLKeyLength {
    LEN_1024(1024), LEN_2048(2048), LEN_3072(3072), LEN_4096(4096);

    private final int length;

    SSLKeyLength(int length) {
        this.length = length;
    }

    /** The length in bits. */
    public int getLength() {
        return length;
    }
}
