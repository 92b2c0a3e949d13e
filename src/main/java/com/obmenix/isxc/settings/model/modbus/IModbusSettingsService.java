package com.obmenix.isxc.settings.model.modbus;

/**
 * The server's Modbus device scanning.
 */
public interface IModbusSettingsService {

	/** Sets the host or URL that Modbus DDF updates are downloaded from. */
	void setUpdateUrl(String url);
}
