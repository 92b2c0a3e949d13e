package com.obmenix.isxc.settings.model.modbus;

import java.io.IOException;
import java.util.Collection;
import java.util.List;

import com.netbotz.device.model.devscan.ModbusDeviceCommSettings;
import com.netbotz.device.model.devscan.ModbusScanDDF;
import com.netbotz.net.url.HttpError;
import com.obmenix.varlib.model.modbusslave.ModbusServiceStatus;

/**
 * The server's Modbus device scanning.
 */
public interface IModbusSettingsService {

	/** Sets the host or URL that Modbus DDF updates are downloaded from. */
	void setUpdateUrl(String url);

	/** The installed Modbus DDFs, in a new list the caller may change. */
	Collection<ModbusScanDDF> getModbusDDFs();

	void removeDDF(ModbusScanDDF ddf);

	/** The scanner settings of every Modbus device. */
	ModbusDeviceCommSettings[] getModbusDeviceCommSettings();

	/** The settings that scanners without their own use (they have no device id). */
	ModbusDeviceCommSettings getModbusDefaultCommSettings();

	/**
	 * Saves scanner settings; settings without a device id are the defaults.
	 *
	 * @return null when saved, else the server's error (ERR.ADDRESS_CONFLICT when
	 *         another scanner has the same address and slave address); nothing is saved then
	 */
	HttpError setModbusDeviceCommSettings(List<ModbusDeviceCommSettings> settings);

	/** The indexes, in the collection's order, of the DDFs that the server would refuse. */
	Collection<Integer> validateModbusDDFs(Collection<ModbusScanDDF> ddfs);

	/**
	 * Reads the DDFs of a DDF file (.xml) or of an archive of them (.zip).
	 *
	 * @param file the file, or null to download the latest DDFs from the update URL
	 */
	Collection<ModbusScanDDF> readModbusDDFs(String file) throws IOException;

	/** Installs the DDFs, each replacing an installed DDF of the same name. */
	void installModbusDDFs(Collection<ModbusScanDDF> ddfs);

	/** Whether the server's Modbus slave (BMS) service is on, in a new object. */
	ModbusServiceStatus getBMSMode();

	/** Turns the server's Modbus slave (BMS) service on or off. */
	void setBMSMode(ModbusServiceStatus status);
}
