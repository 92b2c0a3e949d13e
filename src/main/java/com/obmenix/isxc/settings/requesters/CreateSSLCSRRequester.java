/*
 * Sends an SSLConfig to the server's certificate signing request endpoint, converted by
 * objectToXml into the SSLConfig parameter, and keeps the SSLSettings object it sends back.
 */
package com.obmenix.isxc.settings.requesters;

import com.obmenix.isxc.util.Host;
import com.netbotz.net.url.HttpHints;
import com.netbotz.request.AbstractXmlServerRequester;
import com.netbotz.ssl.SSLConfig;
import com.netbotz.xfer.settings.SSLSettings;

import java.io.IOException;
import java.io.ObjectInputStream;

public class CreateSSLCSRRequester extends AbstractXmlServerRequester {

	private final SSLConfig config;
	/**
	 * Null until handleXmlResult reads an SSLSettings object; a reply of any other type leaves it
	 * unchanged.
	 */
	private SSLSettings settings;

	public CreateSSLCSRRequester(SSLConfig config, Host host) {
		super(host, "/nbc/compress/serveradmin/createsslcsr");
		this.config = config;
	}

	@Override
	protected HttpHints decorateHttpHints(HttpHints h) throws IOException {
		HttpHints hints = super.decorateHttpHints(h);
		hints.addParameter("SSLConfig", objectToXml(config));
		return hints;
	}

	protected void handleXmlResult(ObjectInputStream input) throws ClassNotFoundException, IOException {
		Object o = input.readObject();
		if (o instanceof SSLSettings) {
			settings = (SSLSettings) o;
		}
	}
	
	public SSLSettings getSettings() {
		return settings;
	}

}
