package com.obmenix.isxc.settings.model.license;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.ui.PlatformUI;

import com.obmenix.isxc.license.LicenseKey;

/**
 * Tests whether the server runs on a trial licence (or on none): features
 * that need a full licence are then not offered.
 */
public class IsLicenseTrialPropertyTester extends PropertyTester {

	@Override
	public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
		ILicenseService licenseService = PlatformUI.getWorkbench().getService(ILicenseService.class);
		LicenseKey key = licenseService == null ? null : licenseService.getLicenseKey();
		return key == null || key.isTrial();
	}
}
