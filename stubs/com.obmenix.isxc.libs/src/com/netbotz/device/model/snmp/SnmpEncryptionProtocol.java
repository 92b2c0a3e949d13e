/*
 * Stand-in for the SNMP library's SnmpEncryptionProtocol: the SNMPv3 privacy (encryption) protocols.
 */
package com.netbotz.device.model.snmp;

public enum SnmpEncryptionProtocol {
    NONE, DES, AES128, AES192, AES256
}
