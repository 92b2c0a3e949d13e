/*
 * Stand-in for the variable library's Permission: what a user may do with a device.
 */
package com.obmenix.varlib.model.security;

public enum Permission {
    /** Change the device's configuration, its scanner settings included. */
    PERM_BOT_CONFIG
}
