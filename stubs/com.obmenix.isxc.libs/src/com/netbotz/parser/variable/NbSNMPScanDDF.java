/*
 * Stand-in for the DDF parser library's NbSNMPScanDDF: a DDF as the server
 * stores it, its XML text.
 */
package com.netbotz.parser.variable;

public class NbSNMPScanDDF {

    private String xml;

    public NbSNMPScanDDF(String xml) {
        this.xml = xml;
    }

    public String getXML() { return xml; }
    public void setXML(String xml) { this.xml = xml; }
}
