/*
 * Adds Modbus DDFs to the server through three pages, in the order they are added: one that
 * supplies the update file, one that selects the newly read DDFs while comparing them against the
 * installed ones, and one that shows what was installed. The overrides connect the base wizard's
 * hooks to these pages and to the workbench's Modbus settings service, which reads DDF files and
 * installs DDFs. When each hook is called is left to the base wizard.
 */
package com.obmenix.isxc.settings.wizards;

import java.io.IOException;
import java.util.Collection;

import org.eclipse.ui.PlatformUI;

import com.netbotz.device.model.devscan.ModbusScanDDF;
import com.obmenix.isxc.settings.model.modbus.IModbusSettingsService;
import com.obmenix.isxc.settings.wizards.pages.ddf.modbus.InstalledDDFsPage;
import com.obmenix.isxc.settings.wizards.pages.ddf.modbus.SelectDDFsPage;
import com.obmenix.isxc.settings.wizards.pages.ddf.modbus.WebOrFilePage;

/**
 * Adds Modbus DDFs to the server, from the web or from a file.
 */
public class AddModbusDDFWizard extends AbstractAddDDFWizard<ModbusScanDDF> {

	/**
	 * Fetched at construction, so the wizard needs a running workbench.
	 */
	private final IModbusSettingsService modbusSettingsService = PlatformUI.getWorkbench().getService(IModbusSettingsService.class);
	private final WebOrFilePage webOrFilePage = new WebOrFilePage();
	private final SelectDDFsPage selectDDFsPage;
	private final InstalledDDFsPage installedDDFsPage = new InstalledDDFsPage();

	/**
	 * @param installed the DDFs already installed, against which the new ones are compared
	 */
	public AddModbusDDFWizard(Collection<ModbusScanDDF> installed) {
		// Only this page depends on the constructor argument, so it alone is created here.
		selectDDFsPage = new SelectDDFsPage(installed);
		addPage(webOrFilePage);
		addPage(selectDDFsPage);
		addPage(installedDDFsPage);
	}

	@Override
	protected Collection<ModbusScanDDF> readDDFs(String file) throws IOException {
		return modbusSettingsService.readModbusDDFs(file);
	}

	@Override
	protected void installDDFs(Collection<ModbusScanDDF> ddfs) {
		modbusSettingsService.installModbusDDFs(ddfs);
	}

	@Override
	protected String getUpdateFile() {
		return webOrFilePage.getUpdateFile();
	}

	@Override
	protected void setNewDDFs(Collection<ModbusScanDDF> ddfs) {
		selectDDFsPage.setNewDDFs(ddfs);
	}

	@Override
	protected Collection<ModbusScanDDF> getSelectedDDFs() {
		return selectDDFsPage.getSelectedDDFs();
	}

	@Override
	protected void setInstalledDDFs(Collection<ModbusScanDDF> ddfs) {
		installedDDFsPage.setInstalledDDFs(ddfs);
	}

	@Override
	protected void setInitialFocus(Object page) {
		// Identity checks against this wizard's own pages; any other object is ignored.
		if (page == webOrFilePage) {
			webOrFilePage.setInitialFocus();
		} else if (page == selectDDFsPage) {
			selectDDFsPage.setInitialFocus();
		} else if (page == installedDDFsPage) {
			installedDDFsPage.setInitialFocus();
		}
	}
}
