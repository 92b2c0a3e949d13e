/*
 * Sends a request to the server's SSL delete endpoint with no parameters beyond those the
 * superclass adds; the override of decorateHttpHints only delegates.
 */
package com.obmenix.isxc.settings.requesters;

import com.obmenix.isxc.util.Host;
import com.netbotz.net.url.HttpHints;
import com.netbotz.request.AbstractXmlServerRequester;

import java.io.IOException;

public class DeleteSSLRequester extends AbstractXmlServerRequester {

	public DeleteSSLRequester(Host host) {
		super(host, "/nbc/compress/serveradmin/deletessl");
	}

	@Override
	protected HttpHints  decorateHttpHints(HttpHints h) throws IOException {
		return super.decorateHttpHints(h);
	}
	
}
