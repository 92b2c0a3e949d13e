/*
 * Stand-in for the server library's NfsRemoteResourceConfig: an NFS export.
 */
package com.netbotz.model.remoteresource;

public class NfsRemoteResourceConfig extends RemoteResourceConfig {

    private String share;
    private String directory;
    private NfsProtocol protocol = NfsProtocol.UDP;
    private NfsVersion version = NfsVersion.V3;

    /** The exported path. */
    public String getShare() {
        return share;
    }

    public void setShare(String share) {
        this.share = share;
    }

    /** The subdirectory below the export; may be empty. */
    public String getDirectory() {
        return directory;
    }

    public void setDirectory(String directory) {
        this.directory = directory;
    }

    public NfsProtocol getProtocol() {
        return protocol;
    }

    public void setProtocol(NfsProtocol protocol) {
        this.protocol = protocol;
    }

    public NfsVersion getVersion() {
        return version;
    }

    public void setVersion(NfsVersion version) {
        this.version = version;
    }

    @Override
    public String getType() {
        return "NFS"; //$NON-NLS-1$
    }
}
