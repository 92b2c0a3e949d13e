/*
 * Stand-in for the server model library's syslog Protocol: how the messages
 * travel to the syslog server.
 */
package com.obmenix.varlib.model.syslog;

public enum Protocol {
    UDP, TCP
}
