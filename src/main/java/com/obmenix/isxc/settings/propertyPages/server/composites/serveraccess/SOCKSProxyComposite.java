/*
 * Shows a warning and a check box for the SOCKS proxy, with the box starting from the server
 * access service's current state. proxyRunning holds the last accepted value: hasChanged compares
 * it with the box and updateSettings copies the box into it, so a caller checks for a change and
 * then commits it. The composite itself never starts or stops the proxy.
 */
package com.obmenix.isxc.settings.propertyPages.server.composites.serveraccess;

import com.obmenix.isxc.settings.Messages;
import com.obmenix.isxc.settings.model.serveraccess.IServerAccessService;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PlatformUI;

public class SOCKSProxyComposite extends Composite {
	private final Button proxyButton;
	private boolean proxyRunning;

	public SOCKSProxyComposite(final Composite parent, final int style) {
		super(parent, style);
		// Must run before the check box is built, because the box's initial selection is read from
		// proxyRunning.
		getSOCKSProxySetting();
		// setup layout
		setLayout(new GridLayout(1 /*column*/, false));
		setLayoutData( new GridData(SWT.FILL, SWT.FILL, true, true ));

		Label proxyWarningLabel = new Label(this, SWT.WRAP | SWT.READ_ONLY);
		proxyWarningLabel.setText(Messages.socksProxyWarning);
		GridData proxyData = new GridData(SWT.FILL, SWT.NONE, true, false);
		// The width hint lets the wrapping label wrap at 150 pixels instead of asking for the full
		// width of its text.
		proxyData.widthHint = 150;
		proxyWarningLabel.setLayoutData(proxyData);

		proxyButton = new Button(this, SWT.CHECK);
		proxyButton.setLayoutData(new GridData(SWT.CENTER, SWT.TOP, false, false));
		proxyButton.setText(Messages.socksEnableLabel);
		proxyButton.setSelection(proxyRunning);
	}
	
	private void getSOCKSProxySetting() {
		IServerAccessService serverAccessService = PlatformUI.getWorkbench().getService(IServerAccessService.class);
		proxyRunning = serverAccessService.isSOCKSProxyRunning();
	}

	/**
	 * After updateSettings this returns false until the box is toggled again.
	 */
	public boolean hasChanged() {
		if (proxyRunning != proxyButton.getSelection()) {
			return true;
		}
		return false;
	}

	public void updateSettings() {
		proxyRunning = proxyButton.getSelection();
	}

	public boolean isProxyRunning() {
		return proxyRunning;
	}
}
