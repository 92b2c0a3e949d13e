/*
 * Stand-in for the server model library's syslog MessageFormat: the message
 * formats of the BSD syslog (RFC 3164) and of the syslog protocol (RFC 5424).
 */
package com.obmenix.varlib.model.syslog;

public enum MessageFormat {
    RFC3164, RFC5424
}
