package com.obmenix.isxc.settings.model.device.scanning;

/**
 * A supplemental OID of the user DDF: the sensor that the SNMP scanners make
 * of the OID's value.
 */
public class ScanOID {

	private String deviceId;
	private String type;
	private String units = ""; //$NON-NLS-1$
	private String oid;
	private String label;

	/** The OID's id in the DDF, USER_nnnn for the user's. */
	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	/** The sensor type, as SNMPScanSensorMapInfo.getType() ("num" for a plain number). */
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/** The unit id (NbUnits.getDDFUnitId()), or "" for none. */
	public String getUnits() {
		return units;
	}

	public void setUnits(String units) {
		this.units = units;
	}

	public String getOID() {
		return oid;
	}

	public void setOID(String oid) {
		this.oid = oid;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}
}
