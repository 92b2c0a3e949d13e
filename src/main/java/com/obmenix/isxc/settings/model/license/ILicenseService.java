package com.obmenix.isxc.settings.model.license;

import com.obmenix.isxc.license.LicenseKey;

import java.io.File;

/**
 * The licence of the ISX Central server.
 */
public interface ILicenseService {

	/**
	 * @return the licence the server holds, or null when it holds none
	 */
	LicenseKey getLicenseKey();

	/**
	 * @return the id of the server that licence keys are issued for
	 */
	String getServerId();

	/**
	 * Gives the server a licence key file.
	 * 
	 * @throws LicenseKeyClientException when the file can't be handed to the server
	 * @throws LicenseKeyCreateException when the server refuses the key
	 */
	void updateLicenseKey(File licenseFile) throws LicenseKeyClientException, LicenseKeyCreateException;
}
