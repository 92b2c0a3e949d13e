/*
 * Stand-in for the variable library's ModbusSlaveDeviceSensorMapping: the
 * input registers (first register and count; -1: none) under which a sensor
 * of a device is served by the server's Modbus slave.
 */
package com.obmenix.varlib.model.modbusslave;

import java.io.Serializable;

import com.obmenix.varlib.model.sensors.Sensor;

public class ModbusSlaveDeviceSensorMapping implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Sensor sensor;
    private int registerID;
    private int numRegisters;

    public ModbusSlaveDeviceSensorMapping(Sensor sensor, int registerID, int numRegisters) {
        this.sensor = sensor;
        this.registerID = registerID;
        this.numRegisters = numRegisters;
    }

    public Sensor getSensor() {
        return sensor;
    }

    /** The sensor's id: its device's id, "_", and its id within the device. */
    public String getSensorID() {
        return sensor.getId();
    }

    public int getRegisterID() {
        return registerID;
    }

    public void setRegisterID(int registerID) {
        this.registerID = registerID;
    }

    public int getNumRegisters() {
        return numRegisters;
    }

    public void setNumRegisters(int numRegisters) {
        this.numRegisters = numRegisters;
    }
}
