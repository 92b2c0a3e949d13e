/*
 * Stand-in for the variable library's Device: a device the server monitors.
 */
package com.obmenix.varlib.model.devices;

public class Device implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    private final String id;
    private final String label;
    private final String typeLabel;
    private final String hostname;
    private final String location;
    private final String modelName;
    private final String parentId;

    /**
     * @param parentId the id of the device this one is reached through, or null
     */
    public Device(String id, String label, String typeLabel, String hostname, String location, String modelName,
            String parentId) {
        this.id = id;
        this.label = label;
        this.typeLabel = typeLabel;
        this.hostname = hostname;
        this.location = location;
        this.modelName = modelName;
        this.parentId = parentId;
    }

    public String getId() { return id; }
    public String getLabel() { return label; }
    public String getTypeLabel() { return typeLabel; }
    public String getHostname() { return hostname; }
    public String getLocation() { return location; }
    public String getModelName() { return modelName; }
    public String getParentId() { return parentId; }
}
