/*
 * Stand-in for the variable library's ModbusSlaveDeviceMapping: the Modbus
 * slave address under which the server's Modbus slave serves a device's
 * sensors (-1: none).
 */
package com.obmenix.varlib.model.modbusslave;

import java.io.Serializable;

import com.obmenix.varlib.model.devices.Device;

public class ModbusSlaveDeviceMapping implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Device device;
    private int slaveAddr;

    public ModbusSlaveDeviceMapping(Device device, int slaveAddr) {
        this.device = device;
        this.slaveAddr = slaveAddr;
    }

    public Device getDevice() {
        return device;
    }

    /** The device's (encoded) id. */
    public String getEncID() {
        return device.getId();
    }

    public int getSlaveAddr() {
        return slaveAddr;
    }

    public void setSlaveAddr(int slaveAddr) {
        this.slaveAddr = slaveAddr;
    }
}
