/*
 * Fetches the server's current SSLSettings with no extra request parameters. getSSLSettings
 * returns null until handleXmlResult has read an SSLSettings reply, and any other reply type
 * leaves it null.
 */
package com.obmenix.isxc.settings.requesters;

import com.obmenix.isxc.util.Host;
import com.netbotz.net.url.HttpHints;
import com.netbotz.request.AbstractXmlServerRequester;
import com.netbotz.xfer.settings.SSLSettings;

import java.io.IOException;
import java.io.ObjectInputStream;

public class GetSSLRequester extends AbstractXmlServerRequester {

	private SSLSettings settings;

	public GetSSLRequester( Host host) {
		super(host, "/nbc/compress/serveradmin/getssl");
	}

	protected void handleXmlResult(ObjectInputStream input) throws ClassNotFoundException, IOException {
		Object o = input.readObject();
		if (o instanceof SSLSettings) {
			settings = (SSLSettings) o;
		}
	}
	
	@Override
	protected HttpHints decorateHttpHints(HttpHints h) throws IOException
	{
		return super.decorateHttpHints(h);
	}
	
	
	public SSLSettings getSSLSettings() {
		return settings;
	}

}
