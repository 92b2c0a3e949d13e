/*
 * Adds SNMP DDFs to the server through three pages, in the order they are added: a page that
 * supplies the update file, a selection page that compares newly read DDFs against the installed
 * collection, and a page that shows installed DDFs. Each override links a hook of the generic base
 * wizard either to one of these pages or to the workbench's device scanner service, which reads
 * DDFs from a file and installs them. The base wizard decides when each hook runs.
 */
package com.obmenix.isxc.settings.wizards;

import java.io.IOException;
import java.util.Collection;

import org.eclipse.ui.PlatformUI;

import com.netbotz.device.model.devscan.SNMPScanDDF;
import com.obmenix.isxc.settings.model.device.scanning.IDeviceScannerService;
import com.obmenix.isxc.settings.wizards.pages.ddf.snmp.InstalledDDFsPage;
import com.obmenix.isxc.settings.wizards.pages.ddf.snmp.SelectDDFsPage;
import com.obmenix.isxc.settings.wizards.pages.ddf.snmp.WebOrFilePage;

/**
 * Adds SNMP DDFs to the server, from the web or from a file.
 */
public class AddDDFWizard extends AbstractAddDDFWizard<SNMPScanDDF> {

	/**
	 * Looked up from the workbench when the wizard is constructed, so it can only be built while
	 * the workbench is running.
	 */
	private final IDeviceScannerService deviceScannerService = PlatformUI.getWorkbench().getService(IDeviceScannerService.class);
	private final WebOrFilePage webOrFilePage = new WebOrFilePage();
	private final SelectDDFsPage selectDDFsPage;
	private final InstalledDDFsPage installedDDFsPage = new InstalledDDFsPage();

	/**
	 * @param installed the DDFs already installed, against which the new ones are compared
	 */
	public AddDDFWizard(Collection<SNMPScanDDF> installed) {
		// Built here rather than in a field initializer because it needs the installed collection;
		// the other two pages already exist by this point.
		selectDDFsPage = new SelectDDFsPage(installed);
		// The order of these addPage calls is the order in which the pages appear.
		addPage(webOrFilePage);
		addPage(selectDDFsPage);
		addPage(installedDDFsPage);
	}

	@Override
	protected Collection<SNMPScanDDF> readDDFs(String file) throws IOException {
		return deviceScannerService.readSNMPDDFs(file);
	}

	@Override
	protected void installDDFs(Collection<SNMPScanDDF> ddfs) {
		deviceScannerService.installSNMPDDFs(ddfs);
	}

	@Override
	protected String getUpdateFile() {
		return webOrFilePage.getUpdateFile();
	}

	@Override
	protected void setNewDDFs(Collection<SNMPScanDDF> ddfs) {
		selectDDFsPage.setNewDDFs(ddfs);
	}

	@Override
	protected Collection<SNMPScanDDF> getSelectedDDFs() {
		return selectDDFsPage.getSelectedDDFs();
	}

	@Override
	protected void setInstalledDDFs(Collection<SNMPScanDDF> ddfs) {
		installedDDFsPage.setInstalledDDFs(ddfs);
	}

	@Override
	protected void setInitialFocus(Object page) {
		// Compared by identity; a page that is not one of these three gets no focus call.
		if (page == webOrFilePage) {
			webOrFilePage.setInitialFocus();
		} else if (page == selectDDFsPage) {
			selectDDFsPage.setInitialFocus();
		} else if (page == installedDDFsPage) {
			installedDDFsPage.setInitialFocus();
		}
	}
}
