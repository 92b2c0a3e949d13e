/*
 * Stand-in for the device-scanning library's ModbusDeviceCommSettings: how the
 * server scans one Modbus TCP device (or, with no device id, the scanners'
 * defaults).
 */
package com.netbotz.device.model.devscan;

public class ModbusDeviceCommSettings implements Cloneable {

    private final String encGUID;
    private final String ddfId;
    private final boolean allowShortScanTime;
    private final long lastScanTime;
    private int periodicUpdate;
    private boolean scanOffsetFromStart;
    private String host = ""; //$NON-NLS-1$
    private int port = 502;
    private int timeout = 5;
    private int retries = 2;
    private int slaveAddress = 1;

    /**
     * @param encGUID the scanned device's id, or null for the default settings
     * @param ddfId the id of the DDF the device is scanned with, or null
     * @param allowShortScanTime whether the server scans in seconds (else in whole minutes)
     * @param lastScanTime when the device was last scanned (ms), 0 for never
     */
    public ModbusDeviceCommSettings(String encGUID, String ddfId, boolean allowShortScanTime, long lastScanTime) {
        this.encGUID = encGUID;
        this.ddfId = ddfId;
        this.allowShortScanTime = allowShortScanTime;
        this.lastScanTime = lastScanTime;
    }

    public ModbusDeviceCommSettings copy() {
        try {
            return (ModbusDeviceCommSettings) clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getEncGUID() { return encGUID; }
    public String getDDFID() { return ddfId; }
    public boolean getAllowShortScanTime() { return allowShortScanTime; }
    public long getLastScanTime() { return lastScanTime; }
    /** The scan interval in seconds, 0 for the default. */
    public int getPeriodicUpdate() { return periodicUpdate; }
    public void setPeriodicUpdate(int seconds) { periodicUpdate = seconds; }
    public boolean getScanOffsetFromStart() { return scanOffsetFromStart; }
    public void setScanOffsetFromStart(boolean fromStart) { scanOffsetFromStart = fromStart; }
    public String getHost() { return host; }
    public void setHost(String host) { this.host = host; }
    public int getPort() { return port; }
    public void setPort(int port) { this.port = port; }
    public int getTimeout() { return timeout; }
    public void setTimeout(int timeout) { this.timeout = timeout; }
    public int getRetries() { return retries; }
    public void setRetries(int retries) { this.retries = retries; }
    /** The Modbus unit id, 1..247. */
    public int getSlaveAddress() { return slaveAddress; }
    public void setSlaveAddress(int address) { slaveAddress = address; }
}
