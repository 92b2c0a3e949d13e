package com.obmenix.isxc.settings.propertyPages.server.listeners;

import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;

/**
 * Lets only digits and dots into a Text widget that takes an IPv4 address.
 */
public class IPVerifyListener implements VerifyListener
{

	private static final String IP_FORMAT = "((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)"; //$NON-NLS-1$

	@Override
	public void verifyText(VerifyEvent e)
	{
		// Checks each edit, not the result, so partial text such as "10.0." passes; verifyIpFormat
		// checks the whole address.
		e.doit = e.text.matches("[0-9.]*"); //$NON-NLS-1$
	}

	/**
	 * @return true if the text is a dotted IPv4 address
	 */
	public static boolean verifyIpFormat(String text)
	{
		return text != null && text.trim().matches(IP_FORMAT);
	}
}
