/*
 * Stand-in for the NetBotz SSL library's SSLConfig: the distinguished name of
 * a certificate's subject or issuer (CN, O, OU, L, ST, C, e-mail) and, for a
 * certificate to be made, its key length.
 */
package com.netbotz.ssl;

import java.io.Serializable;

public class SSLConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String commonName;
    private final String organization;
    private final String organizationalUnit;
    private final String locality;
    private final String state;
    private final String country;
    private final String email;
    private final SSLKeyLength keyLength;

    public SSLConfig(String commonName, String organization, String organizationalUnit, String locality, String state,
            String country, String email, SSLKeyLength keyLength) {
        this.commonName = commonName;
        this.organization = organization;
        this.organizationalUnit = organizationalUnit;
        this.locality = locality;
        this.state = state;
        this.country = country;
        this.email = email;
        this.keyLength = keyLength;
    }

    public String getCommonName() {
        return commonName;
    }

    public String getOrganization() {
        return organization;
    }

    public String getOrganizationalUnit() {
        return organizationalUnit;
    }

    public String getLocality() {
        return locality;
    }

    public String getState() {
        return state;
    }

    public String getCountry() {
        return country;
    }

    /** The e-mail address, or null. */
    public String getEmail() {
        return email;
    }

    /** The key length in bits, 0 if not known. */
    public int getKeyLength() {
        return keyLength == null ? 0 : keyLength.getLength();
    }
}
