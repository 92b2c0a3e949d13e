/*
 * Stand-in for the varlib model's Bot: a NetBotz appliance known to the server.
 */
package com.obmenix.varlib.model.devices;

public class Bot extends Device {

    public Bot(String id, String label, String hostname, String location, String modelName) {
        super(id, label, "NetBotz Appliance", hostname, location, modelName, null); //$NON-NLS-1$
    }
}
