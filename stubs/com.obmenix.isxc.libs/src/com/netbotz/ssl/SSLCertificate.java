/*
 * Stand-in for the server library's SSLCertificate: an X.509 certificate as
 * the settings pages show it, parsed with java.security.cert.
 */
package com.netbotz.ssl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.interfaces.RSAPublicKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.security.auth.x500.X500Principal;

public class SSLCertificate implements Serializable {

    private static final long serialVersionUID = 1L;
    private static final Map<String, String> EMAIL_OID = Collections.singletonMap("1.2.840.113549.1.9.1", "E"); //$NON-NLS-1$ //$NON-NLS-2$

    private final byte[] encoded;
    private final SSLConfig issuedTo;
    private final SSLConfig issuedBy;
    private final Date issuedOn;
    private final Date expires;
    private final String serialNumber;

    /**
     * Reads the first certificate of a PEM (Base64) or DER text.
     *
     * @throws CertificateException when the text holds no X.509 certificate
     */
    public SSLCertificate(String pem) throws CertificateException {
        this((X509Certificate) CertificateFactory.getInstance("X.509") //$NON-NLS-1$
                .generateCertificate(new ByteArrayInputStream(pem.trim().getBytes(StandardCharsets.ISO_8859_1))));
    }

    public SSLCertificate(X509Certificate certificate) throws CertificateException {
        encoded = certificate.getEncoded();
        int keyLength = certificate.getPublicKey() instanceof RSAPublicKey
                ? ((RSAPublicKey) certificate.getPublicKey()).getModulus().bitLength() : 0;
        issuedTo = config(certificate.getSubjectX500Principal(), keyLength);
        issuedBy = config(certificate.getIssuerX500Principal(), 0);
        issuedOn = certificate.getNotBefore();
        expires = certificate.getNotAfter();
        serialNumber = hex(certificate.getSerialNumber().toByteArray());
    }

    private static SSLConfig config(X500Principal principal, int keyLength) {
        Map<String, String> name = parse(principal.getName(X500Principal.RFC2253, EMAIL_OID));
        return new SSLConfig(name.get("CN"), name.get("O"), name.get("OU"), name.get("L"), name.get("ST"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
                name.get("C"), name.get("E"), keyLength); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /** Splits an RFC 2253 name into its attributes; the first value of each type is kept. */
    private static Map<String, String> parse(String dn) {
        Map<String, String> attributes = new HashMap<>();
        StringBuilder type = new StringBuilder();
        ByteArrayOutputStream value = new ByteArrayOutputStream();
        boolean inValue = false;
        for (int i = 0; i <= dn.length(); i++) {
            char c = i < dn.length() ? dn.charAt(i) : ',';
            if (c == ',' || c == '+') {
                attributes.putIfAbsent(type.toString().trim().toUpperCase(),
                        new String(value.toByteArray(), StandardCharsets.UTF_8));
                type.setLength(0);
                value.reset();
                inValue = false;
            } else if (!inValue && c == '=') {
                inValue = true;
            } else if (!inValue) {
                type.append(c);
            } else if (c == '\\' && i + 2 < dn.length() && isHex(dn.charAt(i + 1)) && isHex(dn.charAt(i + 2))) {
                value.write(Integer.parseInt(dn.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                if (c == '\\' && i + 1 < dn.length()) {
                    c = dn.charAt(++i);
                }
                byte[] bytes = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
                value.write(bytes, 0, bytes.length);
            }
        }
        return attributes;
    }

    private static boolean isHex(char c) {
        return Character.digit(c, 16) >= 0;
    }

    private static String hex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            text.append(text.length() == 0 ? "" : ":").append(String.format("%02X", b & 0xff)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }
        return text.toString();
    }

    private String fingerprint(String algorithm) {
        try {
            return hex(MessageDigest.getInstance(algorithm).digest(encoded));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public SSLConfig getIssuedTo() {
        return issuedTo;
    }

    public SSLConfig getIssuedBy() {
        return issuedBy;
    }

    public Date getIssuedOn() {
        return new Date(issuedOn.getTime());
    }

    public Date getExpires() {
        return new Date(expires.getTime());
    }

    /** The serial number in hexadecimal, bytes separated by colons. */
    public String getSerialNumber() {
        return serialNumber;
    }

    public String getSHA1() {
        return fingerprint("SHA-1"); //$NON-NLS-1$
    }

    public String getSHA256() {
        return fingerprint("SHA-256"); //$NON-NLS-1$
    }

    /** Two certificates are the same when their encodings are. */
    @Override
    public boolean equals(Object other) {
        return other instanceof SSLCertificate && Arrays.equals(encoded, ((SSLCertificate) other).encoded);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(encoded);
    }
}
