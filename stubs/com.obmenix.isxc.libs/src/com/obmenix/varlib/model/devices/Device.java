/*
 * Stand-in for the varlib model's Device: a device that the server monitors.
 */
package com.obmenix.varlib.model.devices;

public class Device {

    private final String id;
    private final String hostname;
    private final String location;
    private final String typeLabel;

    public Device(String id, String hostname, String location, String typeLabel) {
        this.id = id;
        this.hostname = hostname;
        this.location = location;
        this.typeLabel = typeLabel;
    }

    public String getId() {
        return id;
    }

    public String getHostname() {
        return hostname;
    }

    /** The place of the device, its levels separated by " / ". */
    public String getLocation() {
        return location;
    }

    public String getTypeLabel() {
        return typeLabel;
    }
}
