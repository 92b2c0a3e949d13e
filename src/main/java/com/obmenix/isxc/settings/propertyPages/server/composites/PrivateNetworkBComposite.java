package com.obmenix.isxc.settings.propertyPages.server.composites;

import com.obmenix.isxc.settings.Messages;
import com.obmenix.isxc.settings.propertyPages.server.listeners.IPFormatListener;
import com.obmenix.isxc.settings.propertyPages.server.listeners.IPVerifyListener;
import com.obmenix.isxc.widgetutils.ObservableErrorList;
import com.obmenix.isxc.widgetutils.WidgetUtils;
import com.netbotz.model.serveradmin.PrivateNetworkSettings;
import com.netbotz.util.IpNetwork;
import com.netbotz.xfer.settings.IfConfig;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public class PrivateNetworkBComposite extends Composite {

	private static final String DEFAULT_IPADDRESS = "192.168.16.1";
	private static final String DEFAULT_NETMASK = "255.255.255.0";
	private static final String PRIVATESUBNETMASKERROR = "privatebsubnetmaskerror";
	private static final int IP_TEXT_LIMIT = 15;
	
	private final Button enableNetworkBButton;
	private final Text privateIpAddressText;
	private final Text privateSubnetMaskText;
	private final ObservableErrorList errorList;
	
	private String macAddress;
        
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
	public PrivateNetworkBComposite(Composite parent, int style, ObservableErrorList errorList) {
		super(parent, style);
		setLayoutData(new GridData());
		GridLayout compositeLayout = new GridLayout(1, false);
		compositeLayout.marginHeight = 15;

		setLayout(compositeLayout);
		this.errorList = errorList;

		Composite privateComposite = new Composite(this, SWT.FILL);
		GridLayout gridLayout = new GridLayout(1, false);
		privateComposite.setLayout(gridLayout);
		privateComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		enableNetworkBButton = new Button(privateComposite, SWT.CHECK);
		enableNetworkBButton.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		enableNetworkBButton.setText(Messages.enablePrivateNetworkBLabel);
		
		//============================================PRIVATE NETWORK
		GridData gdSettings = new GridData();
		gdSettings.verticalIndent = 5;
		Composite privateNetworkComposite = new Composite(privateComposite, SWT.NONE);
		privateNetworkComposite.setLayout(new GridLayout(2, false));
		privateNetworkComposite.setLayoutData(gdSettings);
		Label ipAddressLabel = new Label(privateNetworkComposite, SWT.NONE);
		ipAddressLabel.setText(Messages.networkSettingsIPAddressLabel);
		ipAddressLabel.setLayoutData(new GridData());

		Label privateSubnetMask = new Label(privateNetworkComposite, SWT.NONE);
		privateSubnetMask.setText(Messages.networkSettingsSubnetMaskLabel);
		privateSubnetMask.setLayoutData(new GridData());
		
		privateIpAddressText = new Text(privateNetworkComposite, SWT.BORDER);
		privateIpAddressText.setTextLimit(IP_TEXT_LIMIT);
		privateIpAddressText.setLayoutData(getPrivateIPAddressData());
		
		privateSubnetMaskText = new Text(privateNetworkComposite, SWT.BORDER);
		privateSubnetMaskText.setTextLimit(IP_TEXT_LIMIT);
		privateSubnetMaskText.setLayoutData(getPrivateIPAddressData());
		
		GridData privateIpGridData = getPrivateIpGridData();
		WidgetUtils.setGridDataBoundsInChars(privateIpGridData, 32);

		WidgetUtils.addTabHighlighting(parent);
	}

	private GridData getPrivateIpGridData() {
		GridData privateIpGridData = new GridData();
		privateIpGridData.horizontalSpan = 8;
		return privateIpGridData;
	}

	private GridData getPrivateIPAddressData() {
		GridData ipLayoutData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		WidgetUtils.setGridDataBoundsForNumbers(ipLayoutData, IP_TEXT_LIMIT);
		return ipLayoutData;
	}

	/**
	 * Populates the private network settings controls. If the configuration object is null, or has no
	 * IP address, the default address and netmask are shown.
	 * 
	 * @param ifCfg
	 *            The IfConfig object of the private network interface, may be null.
	 * @param privNetwork
	 *            the private network properties object
	 */
	public void populateControls(IfConfig ifCfg, PrivateNetworkSettings privNetwork) {
		// No configuration shows network B disabled with the default address and mask.
		if (ifCfg == null) {
			enableNetworkBButton.setSelection(false);
			privateIpAddressText.setText(DEFAULT_IPADDRESS);
			privateSubnetMaskText.setText(DEFAULT_NETMASK);
		} else {
			enableNetworkBButton.setSelection(ifCfg.isEnabled());
			String ipAddress = ifCfg.getIpAddress();
			if (ipAddress != null && !ipAddress.trim().isEmpty()) {
				privateIpAddressText.setText(ipAddress);
				privateSubnetMaskText.setText(ifCfg.getNetMask());
			} else {
				privateIpAddressText.setText(DEFAULT_IPADDRESS);
				privateSubnetMaskText.setText(DEFAULT_NETMASK);
			}
			// Set only from a non-null configuration; a null one leaves the previous value,
			// initially null, in place.
			macAddress = ifCfg.getMacAddress();
		}
		
		// The fields are editable only while the box is checked, including when the defaults are
		// shown.
		enablePrivateNetworkControls(enableNetworkBButton.getSelection());
		
		// Listeners are attached only after the fields are filled, so the values set above reach
		// no verify or modify listener and raise no errors. Each call attaches another set.
		addPrivateNetworkWidgetListeners();
	}

	/**
	 * Check to see if the settings have changed.
	 * 
	 * @param ifCfg which IfConfig object to check, may be null
	 * @param privNetwork the object with private network parameters
	 * @return if the network settings have changed; if ifCfg is null, whether network B is enabled in the UI,
	 *         otherwise the result of comparing the object values to the UI ones.
	 */
	public boolean hasNetworkSettingsChanged(IfConfig ifCfg, PrivateNetworkSettings privNetwork) {
		if (ifCfg == null) {
			return isNetworkBChecked();
		}
		
		if (isNetworkBChecked()) {
			// The UI values are trimmed but the configuration values are compared as stored. With
			// the box checked, a change is also reported when the stored interface was disabled.
			return !getIPAddress().equals(ifCfg.getIpAddress()) || !getNetMask().equals(ifCfg.getNetMask()) || ifCfg.isEnabled() != isNetworkBChecked();
		} else {
			// With the box unchecked, edits to the address or mask don't count; only switching off
			// an enabled interface does.
			return ifCfg.isEnabled();
		}
	}

	/**
	 * Add the configuration with the current UI values for the private network B
	 * parameters to the list.
	 * @param ifCfgs
	 *            The configuration list 
	 * @param settings the private network configuration object
	 * @return whether the update has been successfully done
	 */
	public boolean updateNetworkSettings(List<IfConfig> ifCfgs, PrivateNetworkSettings settings) {	
		// Appends, never replaces, and always reports success.
		ifCfgs.add(getIfCfg());
		return true;
	}

	public IfConfig getIfCfg() {
		IfConfig ifCfg = new IfConfig("eth1b");
		ifCfg.setEnabled(isNetworkBChecked());
		// Raw field text, not trimmed as in getIPAddress and getNetMask.
		ifCfg.setIpAddress(privateIpAddressText.getText());
		ifCfg.setNetMask(privateSubnetMaskText.getText());
		ifCfg.setGateway(""); //gateway is always empty for the private network
		ifCfg.setMacAddress(macAddress);
		return ifCfg;
	}

	public IpNetwork getNetwork() {
		if (isNetworkBChecked() && IPVerifyListener.verifyIpFormat(privateIpAddressText.getText()) && IpNetwork.verifyNetmask(privateSubnetMaskText.getText())) {
			return new IpNetwork(privateIpAddressText.getText() + "/"  + privateSubnetMaskText.getText());
		} else {
			return null;
		}
	}

	public void addNetworkChangeListener(Listener listener) {
		enableNetworkBButton.addListener(SWT.Selection, listener);
		// Modify events also fire when the text is set from code, as in validateInput.
		privateIpAddressText.addListener(SWT.Modify, listener);
		privateSubnetMaskText.addListener(SWT.Modify, listener);
	}
	
	private void addPrivateNetworkWidgetListeners() {
		enableNetworkBButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				//nothing
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				enablePrivateNetworkControls(enableNetworkBButton.getSelection());
			}
		});
		
		privateIpAddressText.addVerifyListener(new IPVerifyListener());
		
		privateIpAddressText.addModifyListener(new IPFormatListener(false, errorList));
		
		privateSubnetMaskText.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				// The error stays under one key until the mask verifies, then that key is removed.
				if (IpNetwork.verifyNetmask(privateSubnetMaskText.getText())) {
					errorList.removeError(PRIVATESUBNETMASKERROR);
				} else {
					errorList.addError(PRIVATESUBNETMASKERROR, Messages.subnetMaskErrorMessage);
				}

			}
		});
	}
	
	private void enablePrivateNetworkControls(boolean enablement) {
		privateIpAddressText.setEnabled(enablement);
		privateSubnetMaskText.setEnabled(enablement);
	}

	public boolean isNetworkBChecked() {
		return enableNetworkBButton.getSelection();
	}
	
	public String getIPAddress() {
		return privateIpAddressText.getText().trim();
	}

	public String getNetMask() {
		return privateSubnetMaskText.getText().trim();
	}
	
    public void validateInput() {
        // Setting each field to its own text fires its verify and modify listeners again,
        // re-running the address and netmask checks on the current content.
        privateIpAddressText.setText(privateIpAddressText.getText());
        privateSubnetMaskText.setText(privateSubnetMaskText.getText());
    }
}
