/*
 * Stand-in for the server library's FileRepositoryConfig: a repository on the
 * server's own disk or on a share (SMB or NFS) that the server mounts.
 */
package com.netbotz.model.repository;

import com.netbotz.model.remoteresource.RemoteResourceConfig;

public class FileRepositoryConfig extends RepositoryConfig {

    public enum Type {
        SMB, NFS, LOCAL
    }

    private Type type = Type.LOCAL;
    private RemoteResourceConfig remoteResource;

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public boolean isLocal() {
        return type == Type.LOCAL;
    }

    public boolean isSmb() {
        return type == Type.SMB;
    }

    public boolean isNfs() {
        return type == Type.NFS;
    }

    /** The share, for an SMB or NFS repository; null for the local one. */
    public RemoteResourceConfig getRemoteResource() {
        return remoteResource;
    }

    public void setRemoteResource(RemoteResourceConfig remoteResource) {
        this.remoteResource = remoteResource;
    }

    /** A copy that shares nothing with this one. */
    @Override
    public FileRepositoryConfig clone() {
        FileRepositoryConfig copy = (FileRepositoryConfig) super.clone();
        copy.remoteResource = remoteResource == null ? null : remoteResource.clone();
        return copy;
    }
}
