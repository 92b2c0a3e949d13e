/*
 * Stand-in for the varlib model's DeviceGroup: a group of the server's device tree.
 */
package com.obmenix.varlib.model.devices;

public class DeviceGroup {

    private final String id;

    public DeviceGroup(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
