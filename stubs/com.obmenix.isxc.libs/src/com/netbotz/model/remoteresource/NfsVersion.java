/*
 * Stand-in for the server library's NfsVersion: the NFS protocol version of a mount.
 */
package com.netbotz.model.remoteresource;

public enum NfsVersion {
    V2("2"), V3("3"), V4("4"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

    private final String versionString;

    NfsVersion(String versionString) {
        this.versionString = versionString;
    }

    /** The version as the mount option gives it (nfsvers=...). */
    public String getVersionString() {
        return versionString;
    }
}
