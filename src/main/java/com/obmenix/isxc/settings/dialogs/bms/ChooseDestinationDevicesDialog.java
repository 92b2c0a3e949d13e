/*
 * Fetches the Modbus slave device mappings from the server during construction, shows them in a
 * ChooseDestinationDevicesComposite, and on OK clones the source device's sensor map to each
 * checked target, one request per target. OK starts disabled and is handed to the composite, which
 * enables it once a row is checked.
 */
package com.obmenix.isxc.settings.dialogs.bms;

import com.obmenix.isxc.login.ServerConnectionData;
import com.obmenix.isxc.settings.Messages;
import com.obmenix.isxc.settings.requesters.CloneModbusSlaveSensorMapRequester;
import com.obmenix.isxc.settings.requesters.GetModbusSlaveDeviceMapRequester;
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

public class ChooseDestinationDevicesDialog extends TitleAreaDialog {

	private ChooseDestinationDevicesComposite chooseDevComp; 
	private final String theSourceId;
	private List<ModbusSlaveDeviceMapping> deviceMaps;
	private GetModbusSlaveDeviceMapRequester deviceMapRequester;
	Cursor theWaitCursor = Display.getDefault().getSystemCursor(SWT.CURSOR_WAIT);
	Cursor theDefaultCursor = Display.getDefault().getSystemCursor(SWT.CURSOR_ARROW);

    private static final String HELP_ID = "com.obmenix.isxc.settings" + ".ChooseDestinationDevicesDialogContextId";


	public ChooseDestinationDevicesDialog(Shell parentShell, String aSourceId) {
		super(parentShell);
		theSourceId = aSourceId;
		// Resizable and application modal, on top of the parent shell's own style bits.
		setShellStyle(parentShell.getStyle() | SWT.RESIZE | SWT.APPLICATION_MODAL);
		// Must run in the constructor: the mappings are read from the requester after run returns,
		// and createDialogArea later passes deviceMaps to the composite.
		this.requestDeviceList();
		parentShell.setCursor(theDefaultCursor);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.selectDestinationDevices);
		newShell.setSize(675, 600);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
    	   PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, HELP_ID);
		setMessage(Messages.selectDestinationDevicesMsg);
		setTitle(Messages.selectDestinationDevicesTitle);	

		Composite devicesComp = new Composite(parent, SWT.NONE);
		devicesComp.setLayout(new GridLayout(1, false));
		devicesComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		chooseDevComp = new ChooseDestinationDevicesComposite(parent, deviceMaps);
		chooseDevComp.setLayout(new GridLayout(1, false));
		chooseDevComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		return devicesComp;
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		// JFace creates the dialog area before the button bar, so chooseDevComp already exists
		// here.
		getButton(IDialogConstants.OK_ID).setEnabled(false);
		chooseDevComp.setOkButton(getButton(IDialogConstants.OK_ID));
	}


	private void requestDeviceList() {
		deviceMapRequester = new GetModbusSlaveDeviceMapRequester(ServerConnectionData.getInstance().getHost());
		deviceMapRequester.run();
		deviceMaps = deviceMapRequester.getModbusSlaveDeviceMappings();
	}
	
	@Override
	protected void okPressed() {
		copyMapToDevices();
		super.okPressed();
	}
	
	private void copyMapToDevices() {
		try {
			// The shell is disabled under a wait cursor while the clone requests run, and restored
			// in finally even when a request throws.
			getShell().setCursor(theWaitCursor);
			getShell().setEnabled(false);
			CloneModbusSlaveSensorMapRequester copyRequester;
			for(String targetId : chooseDevComp.getTargetList()) {
				// Each request goes to the host of the shared server connection and copies from
				// theSourceId to this target.
				copyRequester = new CloneModbusSlaveSensorMapRequester(ServerConnectionData.getInstance().getHost(), targetId, theSourceId, true);
				copyRequester.run();
			}
		}
		finally {
			getShell().setCursor(theDefaultCursor);
			getShell().setEnabled(true);
		}
	}
}
