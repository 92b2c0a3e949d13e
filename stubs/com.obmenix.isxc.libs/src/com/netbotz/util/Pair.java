/*
 * Stand-in for the NetBotz utility library's Pair: two values held together,
 * with public fields as the settings plug-in uses them.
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
