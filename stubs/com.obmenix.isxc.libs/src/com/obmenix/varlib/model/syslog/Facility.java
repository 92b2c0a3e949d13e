/*
 * Stand-in for the server model library's syslog Facility: the facilities of
 * RFC 5424, in the order of their codes.
 */
package com.obmenix.varlib.model.syslog;

public enum Facility {
    KERN, USER, MAIL, DAEMON, AUTH, SYSLOG, LPR, NEWS, UUCP, CRON, AUTHPRIV, FTP, NTP, AUDIT, ALERT, CLOCK,
    LOCAL0, LOCAL1, LOCAL2, LOCAL3, LOCAL4, LOCAL5, LOCAL6, LOCAL7
}
