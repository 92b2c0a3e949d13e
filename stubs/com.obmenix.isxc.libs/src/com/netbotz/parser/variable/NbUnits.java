/*
 * Stand-in for the DDF parser library's NbUnits: a unit a DDF sensor can have.
 */
package com.netbotz.parser.variable;

public class NbUnits {

    private final String ddfUnitId;
    private final String shortLabel;
    private final String verboseLabel;

    public NbUnits(String ddfUnitId, String shortLabel, String verboseLabel) {
        this.ddfUnitId = ddfUnitId;
        this.shortLabel = shortLabel;
        this.verboseLabel = verboseLabel;
    }

    /** The unit's id in DDF files. */
    public String getDDFUnitId() { return ddfUnitId; }
    public String getShortLabel() { return shortLabel; }
    public String getVerboseLabel() { return verboseLabel; }
}
