package com.obmenix.isxc.settings.model.license;

/**
 * A licence key file could not be handed to the server.
 */
public class LicenseKeyClientException extends Exception {

	private static final long serialVersionUID = 1L;

	public LicenseKeyClientException(String message, Throwable cause) {
		super(message, cause);
	}
}
