/*
 * Stand-in for the NetBotz utility library's Pair: two public values.
 */
package com.netbotz.util;

public class Pair<A, B> {

    public A first;
    public B second;

    public Pair() {
    }

    public Pair(A first, B second) {
        this.first = first;
        this.second = second;
    }
}
