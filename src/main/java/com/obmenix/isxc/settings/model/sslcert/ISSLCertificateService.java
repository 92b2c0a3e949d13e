package com.obmenix.isxc.settings.model.sslcert;

import com.netbotz.ssl.SSLCertificate;

import java.util.Map;

/**
 * The certificates that the ISX Central server trusts (its Java truststore).
 */
public interface ISSLCertificateService {

	/**
	 * @return the trusted certificates by their alias in the truststore
	 */
	Map<String, SSLCertificate> getCertificates();

	boolean containsCert(SSLCertificate certificate);

	void addJavaCert(SSLCertificate certificate);

	void removeJavaCert(SSLCertificate certificate);
}
