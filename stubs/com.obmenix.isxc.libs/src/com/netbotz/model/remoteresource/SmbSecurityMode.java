/*
 * Stand-in for the server library's SmbSecurityMode: the authentication of an
 * SMB mount, shown as the mount option (sec=...).
 */
package com.netbotz.model.remoteresource;

import java.util.Locale;

public enum SmbSecurityMode {
    NTLM, NTLMV2, NTLMSSP, KRB5;

    @Override
    public String toString() {
        return name().toLowerCase(Locale.ROOT);
    }
}
