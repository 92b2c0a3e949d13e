/*
 * Stand-in for the ISX Central server's Modbus scanning settings: kept in memory.
 */
package com.obmenix.isxc.client.server;

import com.obmenix.isxc.settings.model.modbus.IModbusSettingsService;

public class ModbusSettingsService implements IModbusSettingsService {

    /** Where Modbus DDF updates are downloaded from: a host, or a URL. */
    private volatile String updateUrl = DeviceScannerService.DEFAULT_UPDATE_URL;

    @Override
    public void setUpdateUrl(String url) {
        updateUrl = url;
    }
}
