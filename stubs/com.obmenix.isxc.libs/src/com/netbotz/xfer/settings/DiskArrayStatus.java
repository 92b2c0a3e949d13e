/*
 * Stand-in for the server library's DiskArrayStatus: the state of the RAID
 * controller of an enterprise server, with the controller's status codes.
 */
package com.netbotz.xfer.settings;

public class DiskArrayStatus {

    private final int arrayStatus;
    private final String arrayMsg;
    private final int percentComplete;
    private final int[] diskStatus;

    /**
     * @param arrayStatus 1 normal, 2 degraded, 3 rebuilding, 5 incomplete, 7 initializing, 8 verifying
     * @param diskStatus per drive: 1 normal, 2 or 9 failed, 4 or 11 missing, 6 unassigned, 10 rebuilding
     */
    public DiskArrayStatus(int arrayStatus, String arrayMsg, int percentComplete, int... diskStatus) {
        this.arrayStatus = arrayStatus;
        this.arrayMsg = arrayMsg;
        this.percentComplete = percentComplete;
        this.diskStatus = diskStatus.clone();
    }

    public int get_numDisks() {
        return diskStatus.length;
    }

    public int getArrayStatus() {
        return arrayStatus;
    }

    public String getArrayMsg() {
        return arrayMsg;
    }

    /** How far a rebuild or initialization has come, in percent. */
    public int getPercentComplete() {
        return percentComplete;
    }

    /** The status of drive i, numbered from 0. */
    public int getDiskStatus(int i) {
        return diskStatus[i];
    }
}
