package com.obmenix.isxc.settings.model.productupgrade;

/** A step of a package upload: the first carries the total, the last is complete. */
public class UploadProgress {

    private final int total;
    private final int increment;
    private final boolean complete;
    private final boolean success;

    public UploadProgress(int total, int increment, boolean complete, boolean success) {
        this.total = total;
        this.increment = increment;
        this.complete = complete;
        this.success = success;
    }

    public int getTotal() {
        return total;
    }

    public int getIncrement() {
        return increment;
    }

    public boolean isComplete() {
        return complete;
    }

    public boolean isSuccess() {
        return success;
    }
}
