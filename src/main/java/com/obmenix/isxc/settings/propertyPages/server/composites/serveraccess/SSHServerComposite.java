/*
 * Shows the SSH server warning and two checkboxes, one for whether the SSH server is running now
 * and one for whether it starts at boot, both filled from the SSH settings of the workbench's
 * IServerAccessService. The two loaded booleans are the saved baseline: hasChanged reports whether
 * either checkbox differs from it, and updateSettings copies the current selections into it so the
 * getters return them.
 */
package com.obmenix.isxc.settings.propertyPages.server.composites.serveraccess;

import com.obmenix.isxc.settings.Messages;
import com.obmenix.isxc.settings.model.serveraccess.IServerAccessService;
import com.obmenix.isxc.settings.model.serveraccess.SSHSettings;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PlatformUI;

public class SSHServerComposite extends Composite {
	private final Button currentSSHButton;
	private final Button startupSSHButton;
	private boolean currentlyRunning;
	private boolean atBootTime;

	public SSHServerComposite(Composite parent, int style) {
		super(parent, style);

		// Must run before the checkboxes are created, since their initial selection is read from
		// these fields.
		this.getSSHServerSettings();

		// setup layout variables
		this.setLayout(new GridLayout(1, false));
		this.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));

		// warning label
		Label sshWarningLabel = new Label(this, SWT.WRAP | SWT.READ_ONLY);
		sshWarningLabel.setText(Messages.sshServerWarning);
		GridData sshData = new GridData(SWT.FILL, SWT.NONE, true, false);
		// A width hint lets the wrapping label break its long warning text into lines instead of
		// widening the dialog.
		sshData.widthHint = 150;
		sshWarningLabel.setLayoutData(sshData);

		// button composite
		Composite buttonComp = new Composite(this, SWT.NONE);
		buttonComp.setLayout(new GridLayout(1, true));
		buttonComp.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));

		// currently button
		this.currentSSHButton = new Button(buttonComp, SWT.CHECK);
		this.currentSSHButton.setText(Messages.sshCurrentlyLabel);
		this.currentSSHButton.setSelection(this.currentlyRunning);
		this.currentSSHButton.setLayoutData(new GridData(SWT.LEFT, SWT.NONE, true, false));

		// startup button
		this.startupSSHButton = new Button(buttonComp, SWT.CHECK);
		this.startupSSHButton.setText(Messages.sshStartUpLabel);
		this.startupSSHButton.setSelection(this.atBootTime);
		this.startupSSHButton.setLayoutData(new GridData(SWT.LEFT, SWT.NONE, true, false));
	}

	private void getSSHServerSettings() {
		IServerAccessService serverAccessService = PlatformUI.getWorkbench().getService(IServerAccessService.class);
		SSHSettings settings = serverAccessService.getSSHSettings();

		this.currentlyRunning = settings.isRunning();
		this.atBootTime = settings.isShouldRun();
	}

	/**
	 * True when either checkbox differs from the loaded value, for example turning off "running
	 * now" while leaving the boot option as it was.
	 */
	public boolean hasChanged() {
		if ((this.currentlyRunning == this.currentSSHButton.getSelection()) &&
				(this.atBootTime == this.startupSSHButton.getSelection())) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * After this copy, hasChanged returns false until a checkbox is toggled again, and the getters
	 * report the new selections.
	 */
	public void updateSettings() {
		this.currentlyRunning = this.currentSSHButton.getSelection();
		this.atBootTime = this.startupSSHButton.getSelection();
	}

	public boolean isCurrentlyRunning() {
		return this.currentlyRunning;
	}

	public boolean isAtBootTime() {
		return this.atBootTime;
	}

}
