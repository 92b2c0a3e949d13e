/*
 * Stand-in for the server library's RemoteResourceConfig: a remote file system
 * that the server mounts (for backups and storage repositories).
 */
package com.netbotz.model.remoteresource;

public abstract class RemoteResourceConfig implements Cloneable {

    private String id;
    private String label;
    private String server;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /** The host name or address of the file server. */
    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    /** The file system type, as the server names it ("SMB", "NFS"). */
    public abstract String getType();

    @Override
    public RemoteResourceConfig clone() {
        try {
            return (RemoteResourceConfig) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
