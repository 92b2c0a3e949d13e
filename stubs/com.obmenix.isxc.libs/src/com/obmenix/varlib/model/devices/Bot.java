/*
 * Stand-in for the varlib model's Bot: a NetBotz appliance known to the server.
 */
package com.obmenix.varlib.model.devices;

public class Bot extends Device {

    public Bot(String id, String label, String typeLabel, String hostname, String location, String modelName,
            String parentId) {
        super(id, label, typeLabel, hostname, location, modelName, parentId);
    }
}
