/*
 * Lets the user choose a Modbus slave address for one device and edit its sensor mappings in an
 * embedded settings composite. On OK, the chosen address is written into the device mapping, and
 * the composite's sensor map list is sent to the server host through a requester. The dialog then
 * closes. okPressed relies on the composite that createDialogArea builds.
 */
package com.obmenix.isxc.settings.dialogs.bms;

import com.obmenix.isxc.login.ServerConnectionData;
import com.obmenix.isxc.settings.Messages;
import com.obmenix.isxc.settings.requesters.SetModbusSlaveSensorMapRequester;
import com.obmenix.varlib.model.modbusslave.ModbusSlaveDeviceMapping;

import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class ModbusSensorSettingsDialog extends TitleAreaDialog
{

	private final List<Integer> availableAddrs;
	private final ModbusSlaveDeviceMapping deviceMap;

	private ModbusSensorSettingsComposite sensorSettingsComp;

	Cursor theWaitCursor = Display.getDefault().getSystemCursor(
			SWT.CURSOR_WAIT);

	Cursor theDefaultCursor = Display.getDefault().getSystemCursor(
			SWT.CURSOR_ARROW);

	public ModbusSensorSettingsDialog(
			Shell parentShell,
			ModbusSlaveDeviceMapping deviceMap,
			List<Integer> availableAddrs)
	{
		super(parentShell);
		// Keeps the parent shell's style bits and adds resizing and application modality.
		setShellStyle(parentShell.getStyle() | SWT.RESIZE | SWT.APPLICATION_MODAL);

		this.deviceMap = deviceMap;
		this.availableAddrs = availableAddrs;
	}

	@Override
	protected void configureShell(Shell newShell)
	{
		super.configureShell(newShell);
		newShell.setText(Messages.modifyAddressTitle);
		newShell.setSize(865, 600);
	}

	private static final String HELP_ID = "com.obmenix.isxc.settings.ModbusSensorSettingsDialogContextId";

	@Override
	protected Control createDialogArea(Composite parent)
	{
		// Attaches the context help id to the dialog area's parent.
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, ModbusSensorSettingsDialog.HELP_ID);

		setMessage(Messages.modifyAddressMessage);
		setTitle(Messages.modifyAddressTitle);

		Composite devicesComp = new Composite(parent, SWT.NONE);
		devicesComp.setLayout(new GridLayout(1, false));
		devicesComp.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		// The composite gets the same device map and address list, and the dialog later reads the
		// chosen address and sensor map list back from it.
		sensorSettingsComp = new ModbusSensorSettingsComposite(devicesComp, SWT.NONE, deviceMap, availableAddrs);
		sensorSettingsComp.setLayout(new GridLayout(1, false));
		sensorSettingsComp.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

		return devicesComp;
	}

	@Override
	protected void okPressed()
	{
		int newAddress;
		// Choosing the unmap label stores -1, and any other choice is parsed as a decimal address.
		if (sensorSettingsComp.getDeviceSlaveAddress().equals(Messages.unMapSlave))
		{
			newAddress = -1;
		}
		else
		{
			newAddress = Integer.parseInt(sensorSettingsComp.getDeviceSlaveAddress());
		}
		// The device mapping object is changed in place, so the caller sees the new address.
		deviceMap.setSlaveAddr(newAddress);

		// This runs before super.okPressed closes the dialog, while getShell still returns the
		// open shell.
		setSensorMapList();

		super.okPressed();
	}

	/**
	 * Set the sensor map list for the given modbus device
	 */
	private void setSensorMapList()
	{
		try
		{
			// The shell shows the wait cursor and is disabled while the request runs, and the
			// finally block restores both even if run throws.
			getShell().setCursor(theWaitCursor);
			getShell().setEnabled(false);
			SetModbusSlaveSensorMapRequester sensorMapSetter = new SetModbusSlaveSensorMapRequester(ServerConnectionData.getInstance().getHost(), deviceMap.getEncID(), sensorSettingsComp.getSensorMapList());

			sensorMapSetter.run();
		}
		finally
		{
			getShell().setCursor(theDefaultCursor);
			getShell().setEnabled(true);
		}
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent)
	{
		// OK is the default button.
		createButton(
				parent,
				OK,
				IDialogConstants.OK_LABEL,
				true);
		createButton(
				parent,
				CANCEL,
				IDialogConstants.CANCEL_LABEL,
				false);
	}
}
