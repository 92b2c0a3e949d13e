/*
 * Stand-in for the device-scanning library's ModbusScanDDF: a Modbus device
 * definition file (DDF) as the server lists it, with the XML it was read from.
 */
package com.netbotz.device.model.devscan;

public class ModbusScanDDF {

    private final String ddfId;
    private final String ddfName;
    private final String ddfRevision;
    private final boolean canRemove;
    private final String xml;

    public ModbusScanDDF(String ddfId, String ddfName, String ddfRevision, boolean canRemove, String xml) {
        this.ddfId = ddfId;
        this.ddfName = ddfName;
        this.ddfRevision = ddfRevision;
        this.canRemove = canRemove;
        this.xml = xml;
    }

    public String getDDFID() { return ddfId; }
    public String getDDFName() { return ddfName; }
    /** The revision, a whole number as text, or null when the file gives none. */
    public String getDDFRevision() { return ddfRevision; }
    public boolean canRemove() { return canRemove; }
    public String getXML() { return xml; }
}
