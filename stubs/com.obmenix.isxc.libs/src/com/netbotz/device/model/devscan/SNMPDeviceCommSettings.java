/*
 * Stand-in for the device-scanning library's SNMPDeviceCommSettings: how the
 * server scans one SNMP device (or, with no device id, the scanners' defaults).
 */
package com.netbotz.device.model.devscan;

public class SNMPDeviceCommSettings extends DeviceCommSettings<SNMPDeviceCommSettings> {

    private boolean trapRegistrationActive;
    private int version; // 0 = SNMPv1, 2 = SNMPv3
    private String community = "public"; //$NON-NLS-1$
    private String writeCommunity = ""; //$NON-NLS-1$
    private String v3User = ""; //$NON-NLS-1$
    private String authenticationProtocol = "NONE"; //$NON-NLS-1$
    private String encryptionProtocol = "NONE"; //$NON-NLS-1$
    private boolean passwordValid;
    private String v3Password = ""; //$NON-NLS-1$
    private boolean encryptionPasswordValid;
    private String encryptionPassword = ""; //$NON-NLS-1$

    /**
     * @param encGUID the scanned device's id, or null for the default settings
     * @param allowShortScanTime whether the server scans in seconds (else in whole minutes)
     * @param lastScanTime when the device was last scanned (ms), 0 for never
     */
    public SNMPDeviceCommSettings(String encGUID, boolean allowShortScanTime, long lastScanTime) {
        super(encGUID, allowShortScanTime, lastScanTime, 161);
    }

    public boolean isTrapRegistrationActive() { return trapRegistrationActive; }
    public void setTrapRegistrationActive(boolean active) { trapRegistrationActive = active; }
    public void setVersion(int version) { this.version = version; }
    public String getCommunity() { return community; }
    public void setCommunity(String community) { this.community = community; }
    public String getWriteCommunity() { return writeCommunity; }
    public void setWriteCommunity(String community) { writeCommunity = community; }
    public String getV3User() { return v3User; }
    public void setV3User(String user) { v3User = user; }
    public String getAuthenticationProtocol() { return authenticationProtocol; }
    public void setAuthenticationProtocol(String protocol) { authenticationProtocol = protocol; }
    public String getEncryptionProtocol() { return encryptionProtocol; }
    public void setEncryptionProtocol(String protocol) { encryptionProtocol = protocol; }

    /** Whether {@link #getV3Password()} is to replace the stored password. */
    public boolean isPasswordValid() { return passwordValid; }
    public void setPasswordValid(boolean valid) { passwordValid = valid; }
    public String getV3Password() { return v3Password; }
    public void setV3Password(String password) { v3Password = password; }
    public boolean isEncryptionPasswordValid() { return encryptionPasswordValid; }
    public void setEncryptionPasswordValid(boolean valid) { encryptionPasswordValid = valid; }
    public String getEncryptionPassword() { return encryptionPassword; }
    public void setEncryptionPassword(String password) { encryptionPassword = password; }
}
