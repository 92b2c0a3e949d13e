/*
 * Stand-in for the device-scanning library's ModbusDeviceCommSettings: how the
 * server scans one Modbus TCP device (or, with no device id, the scanners'
 * defaults).
 */
package com.netbotz.device.model.devscan;

public class ModbusDeviceCommSettings extends DeviceCommSettings<ModbusDeviceCommSettings> {

    private final String ddfId;
    private int slaveAddress = 1;

    /**
     * @param encGUID the scanned device's id, or null for the default settings
     * @param ddfId the id of the DDF the device is scanned with, or null
     * @param allowShortScanTime whether the server scans in seconds (else in whole minutes)
     * @param lastScanTime when the device was last scanned (ms), 0 for never
     */
    public ModbusDeviceCommSettings(String encGUID, String ddfId, boolean allowShortScanTime, long lastScanTime) {
        super(encGUID, allowShortScanTime, lastScanTime, 502);
        this.ddfId = ddfId;
    }

    public String getDDFID() { return ddfId; }
    /** The Modbus unit id, 1..247. */
    public int getSlaveAddress() { return slaveAddress; }
    public void setSlaveAddress(int address) { slaveAddress = address; }
}
