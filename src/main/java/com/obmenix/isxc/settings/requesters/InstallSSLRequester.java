/*
 * Sends a list of SSL certificates to the server's install endpoint as XML in one SSLCertificate
 * parameter; handleXmlResult is not overridden, so the reply is handled by the superclass.
 */
package com.obmenix.isxc.settings.requesters;

import com.obmenix.isxc.util.Host;
import com.netbotz.net.url.HttpHints;
import com.netbotz.request.AbstractXmlServerRequester;
import com.netbotz.ssl.SSLCertificate;

import java.io.IOException;
import java.util.List;

public class InstallSSLRequester extends AbstractXmlServerRequester {

	private final List<SSLCertificate> cert;

	public InstallSSLRequester(Host host, List<SSLCertificate> cert) {
		super(host, "/nbc/compress/serveradmin/installssl", false);
		this.cert = cert;
	}

	@Override
	protected HttpHints decorateHttpHints(HttpHints h) throws IOException {
		HttpHints hints = super.decorateHttpHints(h);
		hints.addParameter("SSLCertificate", objectToXml(cert));
		return hints;
	}

}
