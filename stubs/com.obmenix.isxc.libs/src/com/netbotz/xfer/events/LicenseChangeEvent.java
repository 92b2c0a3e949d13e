/*
 * Stand-in for the server library's LicenseChangeEvent: sent through the
 * EventChannel when the server's licence changes.
 */
package com.netbotz.xfer.events;

public class LicenseChangeEvent {
}
