/*
 * Stand-in for the server library's CryptoPolicy: the system-wide
 * cryptographic policies the server can run under.
 */
package com.netbotz.model.serveradmin;

public enum CryptoPolicy {
    DCE, DEFAULT, FUTURE, LEGACY, FIPS
}
