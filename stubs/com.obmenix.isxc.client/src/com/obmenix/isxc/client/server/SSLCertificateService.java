/*
 * Stand-in for the ISX Central server's Java truststore: kept in memory,
 * starting with the certificates that this Java runtime trusts.
 */
package com.obmenix.isxc.client.server;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import com.netbotz.ssl.SSLCertificate;
import com.obmenix.isxc.logging.Logger;
import com.obmenix.isxc.settings.model.sslcert.ISSLCertificateService;

public class SSLCertificateService implements ISSLCertificateService {

    private final Map<String, SSLCertificate> certificates = new LinkedHashMap<>();

    public SSLCertificateService() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    for (X509Certificate certificate : ((X509TrustManager) manager).getAcceptedIssuers()) {
                        addJavaCert(new SSLCertificate(certificate));
                    }
                }
            }
        } catch (GeneralSecurityException e) {
            Logger.getInstance().logError("the Java truststore could not be read", e); //$NON-NLS-1$
        }
    }

    @Override
    public synchronized Map<String, SSLCertificate> getCertificates() {
        return new LinkedHashMap<>(certificates);
    }

    @Override
    public synchronized boolean containsCert(SSLCertificate certificate) {
        return certificates.containsValue(certificate);
    }

    /** Stores the certificate under an alias made from its common name. */
    @Override
    public synchronized void addJavaCert(SSLCertificate certificate) {
        if (containsCert(certificate)) {
            return;
        }
        String commonName = certificate.getIssuedTo().getCommonName(); // a truststore entry may have none
        String name = commonName == null ? "" : commonName.toLowerCase().replaceAll("[^a-z0-9]+", ""); //$NON-NLS-1$ //$NON-NLS-2$
        String base = name.isEmpty() ? "cert" : name; //$NON-NLS-1$
        String alias = base;
        for (int i = 2; certificates.containsKey(alias); i++) {
            alias = base + i;
        }
        certificates.put(alias, certificate);
    }

    @Override
    public synchronized void removeJavaCert(SSLCertificate certificate) {
        certificates.values().remove(certificate);
    }
}
