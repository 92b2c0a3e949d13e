/*
 * Two check boxes mirror the network settings service's private discovery and trap registration
 * flags. populateControls fills them from the service, hasAutoDiscoverySettingsChanged compares
 * them with it, and updateAutoDiscoverySettings writes both back. The trap box is enabled only
 * while discovery is checked.
 */
package com.obmenix.isxc.settings.propertyPages.server.composites;

import com.obmenix.isxc.settings.Messages;
import com.obmenix.isxc.settings.model.network.INetworkSettingsService;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.PlatformUI;

/**
 * The discovery of devices on the private network: whether the server
 * discovers them and registers itself as their trap receiver. Loads and
 * saves its settings itself.
 */
public class PrivateDiscoverySettingsComposite extends Composite {

	private final INetworkSettingsService networkService;
	private final Button enableDiscoveryButton;
	private final Button trapRegistrationButton;

	public PrivateDiscoverySettingsComposite(Composite parent, int style) {
		super(parent, style);
		setLayoutData(new GridData());
		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 15;
		setLayout(layout);
		// The service is fetched once and used for every later read and write, so the workbench
		// must be running when the composite is built.
		networkService = PlatformUI.getWorkbench().getService(INetworkSettingsService.class);

		Group discoveryGroup = new Group(this, SWT.NONE);
		discoveryGroup.setText(Messages.privateDiscoverySettingsLabel);
		discoveryGroup.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		discoveryGroup.setLayout(new GridLayout(1, false));
		enableDiscoveryButton = new Button(discoveryGroup, SWT.CHECK);
		enableDiscoveryButton.setText(Messages.enablePrivateDiscoveryLabel);

		Group trapGroup = new Group(this, SWT.NONE);
		trapGroup.setText(Messages.trapRegistrationLabel);
		trapGroup.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		trapGroup.setLayout(new GridLayout(1, false));
		trapRegistrationButton = new Button(trapGroup, SWT.CHECK);
		trapRegistrationButton.setText(Messages.registerForTrapPollingLabel);

		// traps are registered only on the devices that are discovered
		enableDiscoveryButton.addListener(SWT.Selection, e -> trapRegistrationButton.setEnabled(enableDiscoveryButton.getSelection()));
	}

	/**
	 * Call this after construction, since until then both boxes are unchecked and the trap box is
	 * enabled.
	 */
	public void populateControls() {
		enableDiscoveryButton.setSelection(networkService.isPrivateDiscoveryEnabled());
		trapRegistrationButton.setSelection(networkService.isTrapRegistrationEnabled());
		// The enablement is set here by hand because a programmatic setSelection fires no
		// selection event, so the constructor's listener does not run.
		trapRegistrationButton.setEnabled(enableDiscoveryButton.getSelection());
	}

	/**
	 * Example: the service reports discovery on and traps off, and the user unchecks discovery;
	 * the first test gives false != true, so this returns true.
	 */
	public boolean hasAutoDiscoverySettingsChanged() {
		return enableDiscoveryButton.getSelection() != networkService.isPrivateDiscoveryEnabled()
				|| trapRegistrationButton.getSelection() != networkService.isTrapRegistrationEnabled();
	}

	public void updateAutoDiscoverySettings() {
		// Both states are sent as shown, including the trap box's state while it is disabled
		// because discovery is off.
		networkService.setPrivateDiscoverySettings(enableDiscoveryButton.getSelection(), trapRegistrationButton.getSelection());
	}
}
