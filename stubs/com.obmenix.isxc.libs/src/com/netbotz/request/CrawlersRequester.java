/*
 * Stand-in for the server library's CrawlersRequester: what the server's SNMP
 * crawlers know, as fetched from the server: the user DDF (the supplemental
 * OIDs), the sensor types an OID can map to and the units.
 */
package com.netbotz.request;

import java.util.List;

import com.netbotz.parser.variable.NbSNMPScanDDF;
import com.netbotz.parser.variable.NbUnits;
import com.netbotz.parser.variable.SNMPScanSensorMapInfo;

public class CrawlersRequester {

    private final NbSNMPScanDDF userScanDDF;
    private final List<SNMPScanSensorMapInfo> sensorMapInfo;
    private final List<NbUnits> units;

    public CrawlersRequester(NbSNMPScanDDF userScanDDF, List<SNMPScanSensorMapInfo> sensorMapInfo, List<NbUnits> units) {
        this.userScanDDF = userScanDDF;
        this.sensorMapInfo = sensorMapInfo;
        this.units = units;
    }

    public NbSNMPScanDDF getUserScanDDF() { return userScanDDF; }
    public List<SNMPScanSensorMapInfo> getSNMPScanSensorMapInfo() { return sensorMapInfo; }
    public List<NbUnits> getUnits() { return units; }
}
