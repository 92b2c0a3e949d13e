/*
 * Stand-in for the client utility library's Host: the server the client is logged in to.
 */
package com.obmenix.isxc.util;

public class Host {

    private final String name;

    public Host(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
