/*
 * Stand-in for the SNMP library's SnmpAuthenticationProtocol: the SNMPv3 authentication protocols.
 */
package com.netbotz.device.model.snmp;

public enum SnmpAuthenticationProtocol {
    NONE, MD5, SHA1, SHA224, SHA256, SHA384, SHA512
}
