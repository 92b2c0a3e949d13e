/*
 * Stand-in for the NetBotz transfer library's SSLSettings: what the server
 * sends of its SSL set-up: its certificate chain, the subject its certificate
 * was made for and, after a signing request was made, that request (PEM).
 */
package com.netbotz.xfer.settings;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.netbotz.ssl.SSLCertificate;
import com.netbotz.ssl.SSLConfig;

public class SSLSettings implements Serializable {

    private static final long serialVersionUID = 1L;

    private final ArrayList<SSLCertificate> certificate;
    private final SSLConfig config;
    private final String csr;

    public SSLSettings(List<SSLCertificate> certificate, SSLConfig config, String csr) {
        this.certificate = new ArrayList<>(certificate);
        this.config = config;
        this.csr = csr;
    }

    public List<SSLCertificate> getCertificate() {
        return certificate;
    }

    public SSLConfig getConfig() {
        return config;
    }

    /** The certificate signing request, PEM, or null. */
    public String getCSR() {
        return csr;
    }
}
