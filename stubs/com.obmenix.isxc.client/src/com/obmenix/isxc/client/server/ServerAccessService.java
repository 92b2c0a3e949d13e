/*
 * Stand-in for the ISX Central server's access settings (web server, SSH
 * server, SNMP agent, cryptographic policy) and for its SSL set-up: its key
 * pair and certificate chain, kept in memory. The certificates and signing
 * requests are made with Bouncy Castle; the SSL requests reach this through
 * XmlRequestService.
 */
package com.obmenix.isxc.client.server;

import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;

import com.netbotz.model.serveradmin.CryptoPolicy;
import com.netbotz.model.serveradmin.CryptoPolicySettings;
import com.netbotz.model.serveradmin.WebServerSettings;
import com.netbotz.net.url.HttpError;
import com.netbotz.nls.UnresolvedMemo;
import com.netbotz.ssl.SSLCertificate;
import com.netbotz.ssl.SSLConfig;
import com.netbotz.ssl.SSLKeyLength;
import com.netbotz.xfer.settings.SSLSettings;
import com.obmenix.isxc.login.ServerConnectionData;
import com.obmenix.isxc.settings.model.serveraccess.IServerAccessService;
import com.obmenix.isxc.settings.model.serveraccess.SNMPSettings;
import com.obmenix.isxc.settings.model.serveraccess.SSHSettings;

public class ServerAccessService implements IServerAccessService {

    private static final String SIGNATURE = "SHA256withRSA"; //$NON-NLS-1$

    private int httpPort = 80;
    private int httpsPort = 443;
    private boolean hsts;
    private SSHSettings ssh = new SSHSettings(false, false);
    private SNMPSettings snmp = new SNMPSettings(false, 161, "public", "private", "", ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    private CryptoPolicy policy = CryptoPolicy.DEFAULT;

    /** The subject the server's certificate was last made for. */
    private SSLConfig sslConfig;
    private KeyPair key;
    private List<X509Certificate> chain;
    /** The key of the last signing request, waiting for its certificate. */
    private KeyPair requestKey;

    @Override
    public synchronized WebServerSettings getWebSettings() {
        WebServerSettings settings = new WebServerSettings();
        settings.setHttpPort(httpPort);
        settings.setHttpsPort(httpsPort);
        settings.setHstsEnabled(hsts);
        return settings;
    }

    @Override
    public synchronized void setWebSettings(WebServerSettings settings) {
        httpPort = settings.getHttpPort();
        httpsPort = settings.getHttpsPort();
        hsts = settings.isHstsEnabled();
    }

    @Override
    public synchronized SSHSettings getSSHSettings() {
        return ssh;
    }

    @Override
    public synchronized void setSSHSettings(SSHSettings settings) {
        ssh = settings;
    }

    @Override
    public synchronized SNMPSettings getSNMPSettings() {
        return snmp;
    }

    @Override
    public synchronized void setSNMPSettings(SNMPSettings settings) {
        snmp = settings;
    }

    @Override
    public synchronized CryptoPolicySettings getSecurityPolicy() {
        // FIPS mode becomes active only when the server reboots under the FIPS policy
        return new CryptoPolicySettings(policy, false);
    }

    /** Refuses a policy that the server certificate's key is too short for. */
    @Override
    public synchronized HttpError setSecurityPolicy(CryptoPolicySettings settings) {
        HttpError refusal = checkKey(settings.getCryptoPolicy(), keyBits(certificates().get(0)));
        if (refusal == null) {
            policy = settings.getCryptoPolicy();
        }
        return refusal;
    }

    /** The server's certificate chain and subject (getssl). */
    synchronized SSLSettings getSSL() {
        List<SSLCertificate> certificates = new ArrayList<>();
        for (X509Certificate certificate : certificates()) {
            certificates.add(new SSLCertificate(certificate));
        }
        return new SSLSettings(certificates, sslConfig, null);
    }

    /** Makes a new key and a self-signed certificate for the subject (createselfsignedssl). */
    synchronized HttpError createSelfSigned(SSLConfig config) throws GeneralSecurityException, OperatorCreationException {
        HttpError refusal = checkKey(policy, config.getKeyLength());
        if (refusal == null) {
            KeyPair newKey = newKey(config.getKeyLength());
            X500Name subject = name(config);
            Date now = new Date();
            ContentSigner signer = new JcaContentSignerBuilder(SIGNATURE).build(newKey.getPrivate());
            X509Certificate certificate = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(
                    subject, BigInteger.valueOf(now.getTime()), now, new Date(now.getTime() + TimeUnit.DAYS.toMillis(3650)),
                    subject, newKey.getPublic()).build(signer));
            key = newKey;
            chain = List.of(certificate);
            sslConfig = config;
        }
        return refusal;
    }

    /** Makes a new key and a signing request for the subject (createsslcsr). */
    synchronized Object createSigningRequest(SSLConfig config) throws GeneralSecurityException, OperatorCreationException, IOException {
        HttpError refusal = checkKey(policy, config.getKeyLength());
        if (refusal != null) {
            return refusal;
        }
        requestKey = newKey(config.getKeyLength());
        byte[] request = new JcaPKCS10CertificationRequestBuilder(name(config), requestKey.getPublic())
                .build(new JcaContentSignerBuilder(SIGNATURE).build(requestKey.getPrivate())).getEncoded();
        String pem = "-----BEGIN CERTIFICATE REQUEST-----\n" //$NON-NLS-1$
                + Base64.getMimeEncoder(64, "\n".getBytes()).encodeToString(request) //$NON-NLS-1$
                + "\n-----END CERTIFICATE REQUEST-----\n"; //$NON-NLS-1$
        sslConfig = config;
        return new SSLSettings(getSSL().getCertificate(), config, pem);
    }

    /**
     * Installs a certificate chain whose first certificate is for the server's
     * key or for the key of its last signing request (installssl).
     */
    synchronized HttpError install(List<SSLCertificate> certificates) {
        X509Certificate certificate = certificates.get(0).getX509Certificate();
        KeyPair match = null;
        for (KeyPair candidate : new KeyPair[] { requestKey, key }) {
            if (candidate != null && candidate.getPublic().equals(certificate.getPublicKey())) {
                match = candidate;
            }
        }
        if (match == null) {
            return requestKey == null ? refusal("cert.install.error.privkey.none", //$NON-NLS-1$
                    "The server has no private key for this certificate: create a signing request first.") //$NON-NLS-1$
                    : refusal("cert.install.error.privkey.mismatch", //$NON-NLS-1$
                            "The certificate does not match the private key of the server's signing request."); //$NON-NLS-1$
        }
        try {
            certificate.checkValidity();
        } catch (GeneralSecurityException e) {
            return refusal("cert.install.error", e.getMessage()); //$NON-NLS-1$
        }
        HttpError refusal = checkKey(policy, keyBits(certificate));
        if (refusal == null) {
            List<X509Certificate> installed = new ArrayList<>();
            for (SSLCertificate each : certificates) {
                installed.add(each.getX509Certificate());
            }
            key = match;
            requestKey = match == requestKey ? null : requestKey;
            chain = installed;
            sslConfig = certificates.get(0).getIssuedTo();
        }
        return refusal;
    }

    private List<X509Certificate> certificates() {
        if (chain == null) {
            try {
                String host = ServerConnectionData.getInstance().getHost().toString();
                createSelfSigned(new SSLConfig(host, "Obmenix", "ISX Central", "Boston", "MA", "US", null, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
                        SSLKeyLength.LEN_2048));
            } catch (GeneralSecurityException | OperatorCreationException e) {
                throw new IllegalStateException(e);
            }
        }
        return chain;
    }

    private static HttpError checkKey(CryptoPolicy policy, int bits) {
        int minimum = policy == CryptoPolicy.FUTURE ? 3072 : policy == CryptoPolicy.LEGACY ? 1024 : 2048;
        return bits >= minimum ? null : refusal("cryptopol.key.error", //$NON-NLS-1$
                "The " + policy + " policy needs an RSA key of at least " + minimum + " bits; the key has " + bits + '.'); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

    private static HttpError refusal(String key, String message) {
        return new HttpError(500, message, null, new UnresolvedMemo(key, message));
    }

    private static int keyBits(X509Certificate certificate) {
        return ((RSAPublicKey) certificate.getPublicKey()).getModulus().bitLength();
    }

    private static KeyPair newKey(int bits) throws GeneralSecurityException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA"); //$NON-NLS-1$
        generator.initialize(bits);
        return generator.generateKeyPair();
    }

    private static X500Name name(SSLConfig config) {
        X500NameBuilder name = new X500NameBuilder(BCStyle.INSTANCE).addRDN(BCStyle.C, config.getCountry())
                .addRDN(BCStyle.ST, config.getState()).addRDN(BCStyle.L, config.getLocality())
                .addRDN(BCStyle.O, config.getOrganization()).addRDN(BCStyle.OU, config.getOrganizationalUnit())
                .addRDN(BCStyle.CN, config.getCommonName());
        if (config.getEmail() != null && !config.getEmail().isEmpty()) {
            name.addRDN(PKCSObjectIdentifiers.pkcs_9_at_emailAddress, config.getEmail());
        }
        return name.build();
    }
}
