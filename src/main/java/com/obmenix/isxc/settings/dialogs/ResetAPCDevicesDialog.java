/*
 * A resizable dialog that shows one text field prefilled with the given write community. After the
 * user confirms, it keeps the edited value for getCommunity.
 */
package com.obmenix.isxc.settings.dialogs;

import com.obmenix.isxc.settings.Messages;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class ResetAPCDevicesDialog extends TitleAreaDialog {
	
	private Text communityText;
	/**
	 * Stays null until OK is confirmed, so a caller gets null after cancel.
	 */
	private String community;
	
	final private String writeCommunity;
	
	public ResetAPCDevicesDialog(Shell parentShell, String writeCommunity) {
		super(parentShell);
		this.writeCommunity = writeCommunity;
		
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}
	
	@Override
	public void create() {
		super.create();
		setTitle(Messages.resetAPCDevicesTitle);
		setMessage(Messages.resetAPCDevicesDescription);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		// Size is fixed here at 400 by 300 when the shell is configured.
		newShell.setSize(new Point(400, 300));
		newShell.setText(Messages.resetAPCDevicesTitle);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.obmenix.isxc.settings.ResetAPCDevicesDialogContextId");

		communityText = new Text(parent, SWT.BORDER);
		communityText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		communityText.setText(writeCommunity);
		
		// The text field itself is returned as the dialog area and fills it.
		return communityText;
	}
	
	public String getCommunity() {
		return community;
	}


	@Override
	protected void okPressed() {
		// Declining the confirmation leaves the dialog open and community unchanged.
		if (MessageDialog.openConfirm(getShell(), Messages.confirmationDialogTitle, Messages.confirmResetAPCDevicesMessage)) {
			community = communityText.getText();
			super.okPressed();
		}
	}
}
