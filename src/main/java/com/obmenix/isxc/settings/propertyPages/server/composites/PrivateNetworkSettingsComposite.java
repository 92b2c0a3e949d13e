package com.obmenix.isxc.settings.propertyPages.server.composites;

import com.obmenix.isxc.settings.Messages;
import com.obmenix.isxc.widgetutils.ObservableErrorList;
import com.obmenix.isxc.widgetutils.WidgetUtils;
import com.netbotz.model.serveradmin.PrivateNetworkSettings;
import com.netbotz.util.IpNetwork;
import com.netbotz.xfer.settings.IfConfig;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

public class PrivateNetworkSettingsComposite extends Composite {

	private final PrivateNetworkAComposite networkAComposite;
        private final PrivateNetworkBComposite networkBComposite;

	private final PrivateDiscoverySettingsComposite discoveryComposite;

	/**
	 * Class constructor
	 * 
	 * @param parent
	 *            The parent composite
	 * @param style
	 *            Style
	 * @param errorList
	 *            The error list
	 * 
	 */
	public PrivateNetworkSettingsComposite(Composite parent, int style, ObservableErrorList errorList) {
		super(parent, style);
		setLayoutData(new GridData());
		setLayout(new GridLayout(1, false));

		Composite dialogArea = new Composite(this, SWT.NONE);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		data.verticalIndent = 5;
		dialogArea.setLayoutData(data);
		dialogArea.setLayout(new GridLayout(1, false));

		// Tabs appear in creation order: A, discovery, then B.
		TabFolder tabFolder = new TabFolder(dialogArea, SWT.FILL);
		tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		TabItem networkATab = new TabItem(tabFolder, SWT.NONE);
		networkATab.setText(Messages.networkSettingsPrivateATab);
		// A and B share one error list, so an invalid field on either tab is collected in the same
		// place.
		networkAComposite = new PrivateNetworkAComposite(tabFolder, SWT.FILL, errorList);
		networkATab.setControl(networkAComposite);

		TabItem discoveryTab = new TabItem(tabFolder, SWT.NONE);
		discoveryTab.setText(Messages.networkSettingsDiscoveryTab);
		discoveryComposite = new PrivateDiscoverySettingsComposite(tabFolder, SWT.FILL);
		discoveryTab.setControl(discoveryComposite);
		
		TabItem networkBTab = new TabItem(tabFolder, SWT.NONE);
		networkBTab.setText(Messages.networkSettingsPrivateBTab);
		networkBComposite = new PrivateNetworkBComposite(tabFolder, SWT.FILL, errorList);
		networkBTab.setControl(networkBComposite);

		WidgetUtils.addTabHighlighting(parent);
	}

	/**
	 * Populates the private network settings controls. The configuration objects may be null.
	 * 
	 * @param ifCfgA
	 *            One of the network interface configuration objects
	 * @param ifCfgB
	 * 	  	      The other one of the network interface configuration objects
	 * @param privNetwork the private network settings related to both, A and B networks
	 */
	public void populateControls(IfConfig ifCfgA, IfConfig ifCfgB, PrivateNetworkSettings privNetwork) {
		// Either configuration may be null; it is passed to its tab as is.
		networkAComposite.populateControls(ifCfgA, privNetwork);
		networkBComposite.populateControls(ifCfgB, privNetwork);
		// The discovery tab is filled without the interface configurations or privNetwork.
		discoveryComposite.populateControls();
	}

    public void validateInput() {
    	networkAComposite.validateInput();
    	// Only the A and B address fields are rechecked; the discovery tab is not revalidated.
    	networkBComposite.validateInput();
    }

    /**
     * Check to see if the settings of private network A or B have changed.
     * 
     * @return has any of the private network A or B settings changed.
     */
	public boolean hasNetworkSettingsChanged(IfConfig ifCfgA, IfConfig ifCfgB, PrivateNetworkSettings privNetwork) {
		// B is consulted only when A reports no change.
		return networkAComposite.hasNetworkSettingsChanged(ifCfgA, privNetwork) || networkBComposite.hasNetworkSettingsChanged(ifCfgB, privNetwork);
	}
	
	/**
	 * Update the network configuration objects with the current UI values for the private network A and B
	 * parameters.
	 * 
	 * @param ifCfgs
	 *            The configuration list 
	 * @param settings the private network configuration object
	 * @return whether the update has been successfully done
	 */
	public boolean updateNetworkSettings(List<IfConfig> ifCfgs, PrivateNetworkSettings settings) {
		// Short-circuits: when A reports failure, B's configuration is not added. On success the
		// list gets A's entry before B's.
		return networkAComposite.updateNetworkSettings(ifCfgs, settings) && networkBComposite.updateNetworkSettings(ifCfgs, settings);
	}

	public boolean hasDiscoverySettingsChanged() {
		return discoveryComposite.hasAutoDiscoverySettingsChanged();
	}

	public void applyDiscoverySettings() {
		discoveryComposite.updateAutoDiscoverySettings();
	}
        
	/**
	 * The listener hears edits on A and B but not on the discovery tab.
	 */
	public void addNetworkChangeListener(Listener listener) {
		networkAComposite.addNetworkChangeListener(listener);
		networkBComposite.addNetworkChangeListener(listener);
	}

	public IpNetwork getNetworkA() {
		return networkAComposite.getNetwork();
	}

	/**
	 * Null when network B is unchecked or either field doesn't parse.
	 */
	public IpNetwork getNetworkB() {
		return networkBComposite.getNetwork();
	}
}
