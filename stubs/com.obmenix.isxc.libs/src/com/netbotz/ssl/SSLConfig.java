/*
 * Stand-in for the server library's SSLConfig: the distinguished name of a
 * certificate's subject or issuer, with the key length.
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
    private final int keyLength;

    public SSLConfig(String commonName, String organization, String organizationalUnit, String locality,
            String state, String country, String email, SSLKeyLength keyLength) {
        this(commonName, organization, organizationalUnit, locality, state, country, email, keyLength.getLength());
    }

    SSLConfig(String commonName, String organization, String organizationalUnit, String locality, String state,
            String country, String email, int keyLength) {
        this.commonName = nonNull(commonName);
        this.organization = nonNull(organization);
        this.organizationalUnit = nonNull(organizationalUnit);
        this.locality = nonNull(locality);
        this.state = nonNull(state);
        this.country = nonNull(country);
        this.email = email;
        this.keyLength = keyLength;
    }

    private static String nonNull(String value) {
        return value == null ? "" : value; //$NON-NLS-1$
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

    /** The email address, or null when the name has none. */
    public String getEmail() {
        return email;
    }

    /** The length in bits of the key, 0 when it is not known. */
    public int getKeyLength() {
        return keyLength;
    }
}
