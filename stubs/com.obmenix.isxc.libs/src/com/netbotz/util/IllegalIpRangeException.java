/*
 * Stand-in for the NetBotz utility library's IllegalIpRangeException.
 */
package com.netbotz.util;

public class IllegalIpRangeException extends Exception {

    private static final long serialVersionUID = 1L;

    public IllegalIpRangeException(String message) {
        super(message);
    }
}
