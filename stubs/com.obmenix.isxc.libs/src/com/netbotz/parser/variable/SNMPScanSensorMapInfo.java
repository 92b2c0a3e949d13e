/*
 * Stand-in for the DDF parser library's SNMPScanSensorMapInfo: a sensor type
 * that an SNMP OID can be mapped to.
 */
package com.netbotz.parser.variable;

public class SNMPScanSensorMapInfo {

    private final String type;
    private final String label;
    private final boolean needsUnits;

    public SNMPScanSensorMapInfo(String type, String label, boolean needsUnits) {
        this.type = type;
        this.label = label;
        this.needsUnits = needsUnits;
    }

    /** The type's id in DDF files ("num" is the generic number). */
    public String getType() { return type; }
    public String getLabel() { return label; }
    public boolean needsUnits() { return needsUnits; }
}
