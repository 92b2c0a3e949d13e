/*
 * Stand-in for the NetBotz SSL library's SSLCertificate: an X.509 certificate
 * (read from PEM text or DER bytes with java.security.cert) and what the client shows of
 * it: subject and issuer names, validity, serial number and fingerprints.
 */
package com.netbotz.ssl;

import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.security.auth.x500.X500Principal;

public class SSLCertificate implements Serializable {

    private static final long serialVersionUID = 1L;
    private static final String EMAIL_OID = "1.2.840.113549.1.9.1"; //$NON-NLS-1$

    private final X509Certificate certificate;

    /** Reads the (first) certificate of PEM text, or of DER bytes held one char a byte. */
    public SSLCertificate(String pem) throws CertificateException {
        this((X509Certificate) CertificateFactory.getInstance("X.509") //$NON-NLS-1$
                .generateCertificate(new ByteArrayInputStream(pem.stripLeading().getBytes(StandardCharsets.ISO_8859_1))));
    }

    public SSLCertificate(X509Certificate certificate) {
        this.certificate = certificate;
    }

    /** The same certificate: the same encoded bytes. */
    @Override
    public boolean equals(Object other) {
        return other instanceof SSLCertificate && certificate.equals(((SSLCertificate) other).certificate);
    }

    @Override
    public int hashCode() {
        return certificate.hashCode();
    }

    /** The certificate itself (the server stand-in installs it). */
    public X509Certificate getX509Certificate() {
        return certificate;
    }

    public SSLConfig getIssuedTo() {
        SSLKeyLength length = null;
        if (certificate.getPublicKey() instanceof RSAPublicKey) {
            int bits = ((RSAPublicKey) certificate.getPublicKey()).getModulus().bitLength();
            for (SSLKeyLength value : SSLKeyLength.values()) {
                if (value.getLength() == bits) {
                    length = value;
                }
            }
        }
        return toConfig(certificate.getSubjectX500Principal(), length);
    }

    public SSLConfig getIssuedBy() {
        return toConfig(certificate.getIssuerX500Principal(), null);
    }

    public Date getIssuedOn() {
        return certificate.getNotBefore();
    }

    public Date getExpires() {
        return certificate.getNotAfter();
    }

    public String getSerialNumber() {
        return colonHex(certificate.getSerialNumber().toByteArray());
    }

    public String getSHA1() {
        return fingerprint("SHA-1"); //$NON-NLS-1$
    }

    public String getSHA256() {
        return fingerprint("SHA-256"); //$NON-NLS-1$
    }

    private String fingerprint(String algorithm) {
        try {
            return colonHex(MessageDigest.getInstance(algorithm).digest(certificate.getEncoded()));
        } catch (NoSuchAlgorithmException | CertificateEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String colonHex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            text.append(text.length() == 0 ? "" : ":").append(String.format("%02X", b)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }
        return text.toString();
    }

    private static SSLConfig toConfig(X500Principal principal, SSLKeyLength length) {
        Map<String, String> parts = new HashMap<>();
        try {
            for (Rdn rdn : new LdapName(principal.getName(X500Principal.RFC2253, Map.of(EMAIL_OID, "EMAILADDRESS"))).getRdns()) { //$NON-NLS-1$
                parts.put(rdn.getType().toUpperCase(), String.valueOf(rdn.getValue()));
            }
        } catch (InvalidNameException e) {
            throw new IllegalStateException(e);
        }
        return new SSLConfig(parts.get("CN"), parts.get("O"), parts.get("OU"), parts.get("L"), parts.get("ST"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
                parts.get("C"), parts.get("EMAILADDRESS"), length); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
