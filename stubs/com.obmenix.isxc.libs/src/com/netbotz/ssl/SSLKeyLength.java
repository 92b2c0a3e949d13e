/*
 * Stand-in for the server library's SSLKeyLength: the private key lengths a
 * server certificate can be made with.
 */
package com.netbotz.ssl;

public enum SSLKeyLength {
    LEN_2048(2048), LEN_3072(3072), LEN_4096(4096);

    private final int length;

    SSLKeyLength(int length) {
        this.length = length;
    }

    /** The key length in bits. */
    public int getLength() {
        return length;
    }
}
