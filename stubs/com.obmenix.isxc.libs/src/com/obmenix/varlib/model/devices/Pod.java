/*
 * Stand-in for the varlib model's Pod: a NetBotz appliance (pod) as a device.
 */
package com.obmenix.varlib.model.devices;

public class Pod extends Bot {

    private long lastCameraPollTime;

    public Pod(String id, String label, String typeLabel, String hostname, String location, String modelName,
            long lastCameraPollTime) {
        super(id, label, typeLabel, hostname, location, modelName, null);
        this.lastCameraPollTime = lastCameraPollTime;
    }

    /** When the server last read the pod's cameras (ms since 1970), 0 if never. */
    public long getLastCameraPollTime() {
        return lastCameraPollTime;
    }

    public void setLastCameraPollTime(long lastCameraPollTime) {
        this.lastCameraPollTime = lastCameraPollTime;
    }
}
