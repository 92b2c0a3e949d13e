/*
 * Stand-in: what the device-scanning library's SNMPDeviceCommSettings and
 * ModbusDeviceCommSettings share: how the server scans one device (or, with no
 * device id, the scanners' defaults).
 */
package com.netbotz.device.model.devscan;

public abstract class DeviceCommSettings<T extends DeviceCommSettings<T>> implements Cloneable {

    private final String encGUID;
    private final boolean allowShortScanTime;
    private final long lastScanTime;
    private int periodicUpdate;
    private boolean scanOffsetFromStart;
    private String host = ""; //$NON-NLS-1$
    private int port;
    private int timeout = 5;
    private int retries = 2;

    /**
     * @param encGUID the scanned device's id, or null for the default settings
     * @param allowShortScanTime whether the server scans in seconds (else in whole minutes)
     * @param lastScanTime when the device was last scanned (ms), 0 for never
     * @param port the protocol's port
     */
    DeviceCommSettings(String encGUID, boolean allowShortScanTime, long lastScanTime, int port) {
        this.encGUID = encGUID;
        this.allowShortScanTime = allowShortScanTime;
        this.lastScanTime = lastScanTime;
        this.port = port;
    }

    @SuppressWarnings("unchecked")
    public T copy() {
        try {
            return (T) clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getEncGUID() { return encGUID; }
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
}
