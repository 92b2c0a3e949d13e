/*
 * Stand-in for the server library's Pair: two values, open to change.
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
