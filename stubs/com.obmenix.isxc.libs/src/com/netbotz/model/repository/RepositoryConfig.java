/*
 * Stand-in for the server library's RepositoryConfig: what every storage
 * repository of the server has, whatever its file system.
 */
package com.netbotz.model.repository;

public abstract class RepositoryConfig implements Cloneable {

    private String id;
    private String label;
    private long maxCapacity;
    private boolean enabled = true;
    private boolean readOnly;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /** The name shown for the repository. */
    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /** The most bytes the server stores in the repository. */
    public long getMaxCapacity() {
        return maxCapacity;
    }

    public void setMaxCapacity(long maxCapacity) {
        this.maxCapacity = maxCapacity;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** A read-only repository keeps its data but takes no new data. */
    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    @Override
    public RepositoryConfig clone() {
        try {
            return (RepositoryConfig) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
