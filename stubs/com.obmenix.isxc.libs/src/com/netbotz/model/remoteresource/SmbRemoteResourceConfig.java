/*
 * Stand-in for the server library's SmbRemoteResourceConfig: a Windows (SMB/CIFS) share.
 */
package com.netbotz.model.remoteresource;

public class SmbRemoteResourceConfig extends RemoteResourceConfig {

    private String share;
    private String directory;
    private String userName;
    private String password;
    private String domain;
    private SmbSecurityMode security = SmbSecurityMode.NTLMV2;

    public String getShare() {
        return share;
    }

    public void setShare(String share) {
        this.share = share;
    }

    /** The subdirectory below the share; may be empty. */
    public String getDirectory() {
        return directory;
    }

    public void setDirectory(String directory) {
        this.directory = directory;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public SmbSecurityMode getSecurity() {
        return security;
    }

    public void setSecurity(SmbSecurityMode security) {
        this.security = security;
    }

    @Override
    public String getType() {
        return "SMB"; //$NON-NLS-1$
    }
}
