/*
 * Stand-in for the variable library's ModbusServiceStatus: whether the
 * server's Modbus slave (BMS) service answers Modbus requests.
 */
package com.obmenix.varlib.model.modbusslave;

import java.io.Serializable;

public class ModbusServiceStatus implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean serviceEnabled;

    public ModbusServiceStatus(boolean serviceEnabled) {
        this.serviceEnabled = serviceEnabled;
    }

    public boolean isServiceEnabled() {
        return serviceEnabled;
    }

    public void setServiceEnabled(boolean serviceEnabled) {
        this.serviceEnabled = serviceEnabled;
    }
}
