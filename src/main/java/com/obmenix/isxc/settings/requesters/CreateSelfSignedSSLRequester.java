/*
 * Sends the SSLConfig to the server as XML in a single request parameter and ignores the reply,
 * since handleXmlResult does nothing with its input.
 */
package com.obmenix.isxc.settings.requesters;

import com.obmenix.isxc.util.Host;
import com.netbotz.net.url.HttpHints;
import com.netbotz.request.AbstractXmlServerRequester;
import com.netbotz.ssl.SSLConfig;

import java.io.IOException;
import java.io.ObjectInputStream;

/**
 * Requests creation of a self-signed SSL certificate from the given configuration.
 */
public class CreateSelfSignedSSLRequester extends AbstractXmlServerRequester {
	private final SSLConfig config;

	public CreateSelfSignedSSLRequester(Host host, SSLConfig config) {
		// Uses the three-argument superclass constructor with false, as InstallSSLRequester does,
		// unlike the two-argument form used by the other requesters here.
		super(host, "/nbc/compress/serveradmin/createselfsignedssl", false);
		this.config = config;
	}

	@Override
	protected HttpHints decorateHttpHints(HttpHints h) throws IOException {
		HttpHints hints = super.decorateHttpHints(h);
		hints.addParameter("SSLConfig", objectToXml(config));
		return hints;
	}

	protected void handleXmlResult(ObjectInputStream input) throws ClassNotFoundException, IOException {
	}
}
