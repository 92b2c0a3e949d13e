/*
 * Builds and drives an SWT panel for a second network interface and its private DHCP range. The
 * panel holds an address and mask field, a checkbox that turns the private network on, start and
 * end addresses of four segment fields each, a subnet mask combo, an address count label and a
 * time offset checkbox. populateControls must run first: it fills the widgets from an IfConfig and
 * PrivateNetworkSettings, then attaches the listeners that keep the range, the count and the
 * shared ObservableErrorList in step with edits. Callers then use hasNetworkSettingsChanged and
 * updateNetworkSettings to compare the widget values with the stored settings and write them back.
 */
package com.obmenix.isxc.settings.propertyPages.server.composites;

import com.obmenix.isxc.login.ServerConnectionData;
import com.obmenix.isxc.settings.Messages;
import com.obmenix.isxc.settings.propertyPages.server.listeners.IPFormatListener;
import com.obmenix.isxc.settings.propertyPages.server.listeners.IPVerifyListener;
import com.obmenix.isxc.util.IPAddress;
import com.obmenix.isxc.widgetutils.ObservableErrorList;
import com.obmenix.isxc.widgetutils.WidgetUtils;
import com.netbotz.model.serveradmin.PrivateNetworkSettings;
import com.netbotz.util.DHCPUtils;
import com.netbotz.util.IllegalIpRangeException;
import com.netbotz.util.IpNetwork;
import com.netbotz.xfer.settings.IfConfig;

import java.text.MessageFormat;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public class PrivateNetworkAComposite extends Composite {

	private static final int		IP_TEXT_LIMIT						= 15;
	/**
	 * String.split takes a regex, so the dot must be escaped here; the plain form used for joining
	 * segments is IP_SEPARATOR.
	 */
	private static final String		IP_SEPARATOR_REGEX					= "\\.";
	private static final String		PRIVATE_IP_1						= "192";
	private static final String		PRIVATE_IP_2						= "168";
	private static final String		PRIVATE_IP_3_START					= "0";
	private static final String		PRIVATE_IP_4_START					= "1";
	private static final String		PRIVATE_IP_3_END					= "3";
	private static final String		PRIVATE_IP_4_END					= "254";

	/**
	 * The offered masks run from a /24 block of 256 addresses down to a /20 block of 4096
	 * addresses, each block twice the size of the one before.
	 */
	private static final String[]	PRIVATE_NETMASKS					= new String[] { "255.255.255.0", "255.255.254.0", "255.255.252.0", "255.255.248.0", "255.255.240.0" };
	/**
	 * Keys under which this panel adds and removes its entries in errorList, so a later check can
	 * clear the same entry it raised.
	 */
	private static final String		INVALIDIPRANGE						= "invalidiprange";
	private static final String		PRIVATESUBNETMASKERROR				= "privatesubnetmaskerror";
	private static final String		IP_SEPARATOR						= ".";
	private static final String		DEFAULT_PRIVATE_NETWORK_SUBNET_BASIC		= "255.255.254.0";
	private static final String		DEFAULT_PRIVATE_NETWORK_SUBNET_STANDARD		= "255.255.248.0";
	private static final String		DEFAULT_PRIVATE_NETWORK_SUBNET_ENTERPRISE	= "255.255.240.0";
	private static final String		ENTERPRISE_SERVER					= "ENTERPRISE";
	private static final String		BASIC_SERVER						= "BASIC";

	
	/**
	 * Read from the IfConfig in populateControls and copied into every config built by getIfCfg;
	 * it stays null until populateControls runs.
	 */
	private String macAddress;
	private final Button					enableDHCPButton;
	private final Button enableTimeOffsetButton;
	private final Group						privateGroup;

	// IP Address and Subnet Controls
	private final Text						privateIpAddressText;
	/**
	 * Read-only list of PRIVATE_NETMASKS; while the private network is enabled, its selection is
	 * the mask, copied into privateSubnetMaskText.
	 */
	private final Combo						privateSubnetMaskCombo;
	// Starting and ending address segments of the private range
	private final Text						privateNetworkStart1;
	private final Text						privateNetworkStart2;
	private final Text						privateNetworkStart3;
	private final Text						privateNetworkStart4;
	private final Text						privateNetworkEnd1;
	private final Text						privateNetworkEnd2;
	private final Text						privateNetworkEnd3;
	private final Text						privateNetworkEnd4;
	/**
	 * Shows either the address count or an invalid-range message; it is visible only while
	 * enableDHCPButton is checked (see updateIpCount).
	 */
	private final Label                     addressesAvailableText;

	/**
	 * The interface's own mask; it can be edited only while the private network is disabled, and
	 * otherwise mirrors the combo.
	 */
	private final Text                      privateSubnetMaskText;

	/**
	 * Both listeners are created in addPrivateNetworkWidgetListeners, so they stay null until
	 * populateControls has run.
	 */
	private IpRangeFormatListener			ipRangeFormatListener;
	private UpdateCountModifyListener       updateCountListener;
	
	/**
	 * Supplied by the caller; this panel only adds and removes entries under its own keys.
	 */
	private final ObservableErrorList           errorList;
	

	/**
	 * Create the composite.
	 * 
	 * @param parent
	 * @param style
	 * @param errorList
	 */
	public PrivateNetworkAComposite(Composite parent, int style, ObservableErrorList errorList) {
		super(parent, style);
		setLayoutData(new GridData());
		GridLayout rootLayout = new GridLayout(1, false);
		rootLayout.marginHeight = 15;
		
		setLayout(rootLayout);
		this.errorList = errorList;
		// Outer column holding, from top to bottom, the address and mask pair, the enable
		// checkbox, the range group and the time group.
		Composite privateComposite = new Composite(this, SWT.FILL);
		GridLayout privateLayout = new GridLayout(1, false);
		privateComposite.setLayout(privateLayout);
		privateComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		Composite privateNetworkComposite = new Composite(privateComposite, SWT.NONE);
		// Two columns: the two labels fill the first row, and the address and mask fields sit
		// beneath them in the same columns.
		privateNetworkComposite.setLayout(new GridLayout(2, false));
		privateNetworkComposite.setLayoutData(new GridData());
		
		Label ipAddressLabel = new Label(privateNetworkComposite, SWT.NONE);
		ipAddressLabel.setText(Messages.networkSettingsIPAddressLabel);
		ipAddressLabel.setLayoutData(new GridData());
		Label ipSubnetMaskLabel = new Label(privateNetworkComposite, SWT.NONE);
		ipSubnetMaskLabel.setText(Messages.networkSettingsSubnetMaskLabel);
		ipSubnetMaskLabel.setLayoutData(new GridData());

		privateIpAddressText = new Text(privateNetworkComposite, SWT.BORDER);
		// Limit text to 15 characters
		privateIpAddressText.setTextLimit(IP_TEXT_LIMIT);
		privateIpAddressText.setLayoutData(getPrivateIPAddressData());

		// Subnet masks
		privateSubnetMaskText = new Text(privateNetworkComposite, SWT.BORDER);
		// Limit text to 15 characters
		privateSubnetMaskText.setTextLimit(IP_TEXT_LIMIT);
		privateSubnetMaskText.setLayoutData(getPrivateIPAddressData());
		
		enableDHCPButton = new Button(privateComposite, SWT.CHECK);
		enableDHCPButton.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		enableDHCPButton.setText(Messages.enablePrivateNetworkLabel);
		
		
		// Settings group
		privateGroup = new Group(privateComposite, SWT.NONE);
		privateGroup.setText(Messages.privateNetworkSettingsGroupLabel);
		privateGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// Eight columns fit one address row: a label, four segment fields and the three dot labels
		// between them.
		GridLayout privateGroupLayout = new GridLayout(8, false);
		privateGroupLayout.verticalSpacing = 15;
		privateGroup.setLayout(privateGroupLayout);
		// Line 1 in group
		Label privateStartingIPLabel = new Label(privateGroup, SWT.NONE);
		privateStartingIPLabel.setText(Messages.privateNetworkStartingIp);
		privateStartingIPLabel.setLayoutData(new GridData());

		// The first two segments are read-only because they follow the private address; the
		// address modify listener copies its first two parts into them.
		privateNetworkStart1 = new Text(privateGroup, SWT.BORDER | SWT.READ_ONLY);
		privateNetworkStart1.setLayoutData(getIpSegmentGridData());
		privateNetworkStart1.setTextLimit(3);

		Label startDot1 = new Label(privateGroup, SWT.NONE);
		startDot1.setText(IP_SEPARATOR);
		startDot1.setLayoutData(new GridData());
		privateNetworkStart2 = new Text(privateGroup, SWT.BORDER | SWT.READ_ONLY);
		privateNetworkStart2.setLayoutData(getIpSegmentGridData());
		privateNetworkStart2.setTextLimit(3);

		Label startDot2 = new Label(privateGroup, SWT.NONE);
		startDot2.setText(IP_SEPARATOR);
		startDot2.setLayoutData(new GridData());
		// Only the third and fourth segments can be edited by the user; they get the digit filter
		// and the range listeners.
		privateNetworkStart3 = new Text(privateGroup, SWT.BORDER);
		privateNetworkStart3.setLayoutData(getIpSegmentGridData());
		privateNetworkStart3.setTextLimit(3);

		Label startDot3 = new Label(privateGroup, SWT.NONE);
		startDot3.setText(IP_SEPARATOR);
		startDot3.setLayoutData(new GridData());
		privateNetworkStart4 = new Text(privateGroup, SWT.BORDER);
		privateNetworkStart4.setLayoutData(getIpSegmentGridData());
		privateNetworkStart4.setTextLimit(3);

		// Line 2 in group
		Label privateEndingIPLabel = new Label(privateGroup, SWT.NONE);
		privateEndingIPLabel.setText(Messages.privateNetworkEndingIp);
		privateEndingIPLabel.setLayoutData(new GridData());
		privateNetworkEnd1 = new Text(privateGroup, SWT.BORDER | SWT.READ_ONLY);
		privateNetworkEnd1.setLayoutData(getIpSegmentGridData());
		privateNetworkEnd1.setTextLimit(3);

		Label endDot1 = new Label(privateGroup, SWT.NONE);
		endDot1.setText(IP_SEPARATOR);
		endDot1.setLayoutData(new GridData());
		privateNetworkEnd2 = new Text(privateGroup, SWT.BORDER | SWT.READ_ONLY);
		privateNetworkEnd2.setLayoutData(getIpSegmentGridData());
		privateNetworkEnd2.setTextLimit(3);

		Label endDot2 = new Label(privateGroup, SWT.NONE);
		endDot2.setText(IP_SEPARATOR);
		endDot2.setLayoutData(new GridData());
		privateNetworkEnd3 = new Text(privateGroup, SWT.BORDER);
		privateNetworkEnd3.setLayoutData(getIpSegmentGridData());
		privateNetworkEnd3.setTextLimit(3);

		Label endDot3 = new Label(privateGroup, SWT.NONE);
		endDot3.setText(IP_SEPARATOR);
		endDot3.setLayoutData(new GridData());
		privateNetworkEnd4 = new Text(privateGroup, SWT.BORDER);
		privateNetworkEnd4.setLayoutData(getIpSegmentGridData());
		privateNetworkEnd4.setTextLimit(3);

		// Line 3 in group
		Label subnetMaskLabel = new Label(privateGroup, SWT.NONE);
		subnetMaskLabel.setText(Messages.networkSettingsSubnetMaskLabel);
		subnetMaskLabel.setLayoutData(new GridData());

		privateSubnetMaskCombo = new Combo(privateGroup, SWT.READ_ONLY);
		GridData subnetData = new GridData();
		// Spans the seven columns after the label, so the combo takes the rest of the row.
		subnetData.horizontalSpan = 7;
		privateSubnetMaskCombo.setLayoutData(subnetData);

		for (String mask : PRIVATE_NETMASKS) {
			privateSubnetMaskCombo.add(mask);
		}

		// Spans all eight columns on its own row, sized for about 32 characters.
		addressesAvailableText = new Label(privateGroup, SWT.READ_ONLY);

		GridData privateIpGridData = getPrivateIpGridData();
		WidgetUtils.setGridDataBoundsInChars(privateIpGridData, 32);
		addressesAvailableText.setLayoutData(privateIpGridData);
		
		// Time settings group
		Group ntpGroup = new Group(privateComposite, SWT.NONE);
		ntpGroup .setText(Messages.privateDhcpTimeSettings);
		ntpGroup .setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout ntpGroupLayout = new GridLayout(1, false);
		ntpGroupLayout.verticalSpacing = 15;
		ntpGroup .setLayout(ntpGroupLayout);
		// Line 1 in group
		enableTimeOffsetButton = new Button(ntpGroup, SWT.CHECK);
		enableTimeOffsetButton.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		enableTimeOffsetButton.setText(Messages.enableTimeOffsetLabel);
		
		WidgetUtils.addTabHighlighting(parent);

	}

	/**
	 * Each helper builds a new GridData on every call, because SWT controls must not share one
	 * layout data instance.
	 */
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

	private GridData getIpSegmentGridData() {
		GridData ipData = new GridData();
		WidgetUtils.setGridDataBoundsForNumbers(ipData, 3);
		return ipData;
	}
	
	/**
	 * Fills every widget from the stored settings, picks a mask, refreshes the count and, as the
	 * last step, attaches the edit listeners.
	 */
	public void populateControls(IfConfig ifCfg, PrivateNetworkSettings privNetwork) {
		enableDHCPButton.setSelection(privNetwork.isPrivateNetworkEnabled());
		enableTimeOffsetButton.setSelection(privNetwork.isPrivateTimeOffsetEnabled());
		macAddress = ifCfg.getMacAddress();
		// Called after the checkbox is set, so the control enablement and the count label follow
		// the stored flag.
		enablePrivateNetworkControls(privNetwork.isPrivateNetworkEnabled());
		String ipAddress = ifCfg.getIpAddress();
		// A null or blank stored address leaves the field as it is.
		if (ipAddress != null && !ipAddress.trim().isEmpty()) {
			privateIpAddressText.setText(ipAddress);
		}

		String privateNetworkStart = privNetwork.getPrivateNetworkStart();
		String[] split = privateNetworkStart.split(IP_SEPARATOR_REGEX);

		if (split.length == 4) {
			privateNetworkStart1.setText(split[0]);
			privateNetworkStart2.setText(split[1]);
			privateNetworkStart3.setText(split[2]);
			privateNetworkStart4.setText(split[3]);
		} else {
			privateNetworkStart1.setText(PRIVATE_IP_1);
			privateNetworkStart2.setText(PRIVATE_IP_2);
			privateNetworkStart3.setText(PRIVATE_IP_3_START);
			privateNetworkStart4.setText(PRIVATE_IP_4_START);
		}

		String privateNetworkEnd = privNetwork.getPrivateNetworkEnd();
		String[] endArray = privateNetworkEnd.split(IP_SEPARATOR_REGEX);

		if (endArray.length == 4) {
			privateNetworkEnd1.setText(endArray[0]);
			privateNetworkEnd2.setText(endArray[1]);
			privateNetworkEnd3.setText(endArray[2]);
			privateNetworkEnd4.setText(endArray[3]);
		} else {
			privateNetworkEnd1.setText(PRIVATE_IP_1);
			privateNetworkEnd2.setText(PRIVATE_IP_2);
			privateNetworkEnd3.setText(PRIVATE_IP_3_END);
			privateNetworkEnd4.setText(PRIVATE_IP_4_END);
		}

		privateSubnetMaskText.setText(privNetwork.getPrivateNetworkSubnet());
			
		// With the network enabled, the combo shows the stored mask; otherwise it shows the
		// grade-based default, which is used once the user turns the network on.
		if (privNetwork.isPrivateNetworkEnabled()) {
			privateSubnetMaskCombo.setText(privNetwork.getPrivateNetworkSubnet());
		} else {
			String serverGrade = ServerConnectionData.getInstance().getServerGrade();
			if (serverGrade.equals(BASIC_SERVER)) {
				privateSubnetMaskCombo.setText(DEFAULT_PRIVATE_NETWORK_SUBNET_BASIC);
			} else if (serverGrade.equals(ENTERPRISE_SERVER)) {
				privateSubnetMaskCombo.setText(DEFAULT_PRIVATE_NETWORK_SUBNET_ENTERPRISE);
			} else {
				privateSubnetMaskCombo.setText(DEFAULT_PRIVATE_NETWORK_SUBNET_STANDARD);
			}
		}
		
		// The count is computed here because no listener exists yet to do it while the fields were
		// being filled.
		updateIpCount(getNumIPsInRange());

		// Listeners are attached last, so the setText calls above do not run the range, count or
		// error handlers.
		addPrivateNetworkWidgetListeners();
	}
	
	/**
	 * True when any widget value differs from the stored settings. Address and mask are compared
	 * after trimming. Each checkbox term !x == y is true exactly when the box and the stored flag
	 * disagree: for example, a checked box and a stored false give false == false, which is true.
	 */
	public boolean hasNetworkSettingsChanged(IfConfig ifCfg, PrivateNetworkSettings privNetwork) {
		return !getIPAddress().equals(ifCfg.getIpAddress()) ||
				!getNetMask().equals(ifCfg.getNetMask()) ||
				(!isDHCPChecked() == privNetwork.isPrivateNetworkEnabled()) || 
				!getStartingIP().equals(privNetwork.getPrivateNetworkStart()) || 
				!getEndingIP().equals(privNetwork.getPrivateNetworkEnd()) || 
				(!isTimeOffsetChecked() == privNetwork.isPrivateTimeOffsetEnabled());
	}
	
	public boolean updateNetworkSettings(List<IfConfig> ifCfgs, PrivateNetworkSettings privNetwork) {
		
		// The time offset notice appears whenever that flag changes, before the confirmation
		// below, so it is shown even if the user then cancels.
		if (privNetwork.isPrivateTimeOffsetEnabled() != isTimeOffsetChecked()) {
			MessageDialog.openInformation(getShell(), Messages.privateDhcpTimeSettings, Messages.timeOffsetApplyNotification);
		}
		
		// Confirmation is asked only when the private network goes from off to on; declining
		// returns false and leaves ifCfgs and privNetwork untouched.
		if (isDHCPChecked() && !privNetwork.isPrivateNetworkEnabled()) {
			boolean confirmed = MessageDialog.openQuestion(getShell(), Messages.confirmationTitle, Messages.enablingPrivateNetworkWarningMessage);
			if (!confirmed) {
				return false;
			}
		}
		
		// Appends to the caller's list rather than replacing it, so this panel's eth1 config sits
		// alongside any others already there.
		ifCfgs.add(getIfCfg());
		privNetwork.setPrivateNetworkEnabled(isDHCPChecked());
		privNetwork.setPrivateNetworkStart(getStartingIP());
		privNetwork.setPrivateNetworkEnd(getEndingIP());
		privNetwork.setPrivateTimeOffsetEnabled(isTimeOffsetChecked());
		privNetwork.setPrivateNetworkSubnet(getNetMask());
		// The long count is narrowed to int; an invalid range is stored as -1.
		privNetwork.setPrivateIPRangeSize((int) getNumIPsInRange());
		return true;
	}
	
	/**
	 * Builds a new, enabled config for interface eth1 from the untrimmed field text, with the MAC
	 * read in populateControls and an empty gateway.
	 */
	public IfConfig getIfCfg() {
		IfConfig ifCfg = new IfConfig("eth1");
		ifCfg.setEnabled(true);
		ifCfg.setIpAddress(privateIpAddressText.getText());
		ifCfg.setNetMask(privateSubnetMaskText.getText());
		ifCfg.setMacAddress(macAddress);
		ifCfg.setGateway("");
		return ifCfg;
	}
	
	/**
	 * Returns null unless both the address and the mask pass their format checks, so callers must
	 * handle null.
	 */
	public IpNetwork getNetwork() {
		if (IPVerifyListener.verifyIpFormat(privateIpAddressText.getText()) && 
				IpNetwork.verifyNetmask(privateSubnetMaskText.getText())) {
			return new IpNetwork(privateIpAddressText.getText() + "/" + privateSubnetMaskText.getText());
		} else {
			return null;
		}
	}
	
	/**
	 * Lets the owner react to the enable checkbox and to edits of the address and mask fields; the
	 * range segment fields are not included.
	 */
	public void addNetworkChangeListener(Listener listener) {
		enableDHCPButton.addListener(SWT.Selection, listener);
		privateIpAddressText.addListener(SWT.Modify, listener);
		privateSubnetMaskText.addListener(SWT.Modify, listener);
	}
	
	/**
	 * Wires up the edit rules: toggling the checkbox, changes to address and mask, digit-only
	 * range segments, range and count checks, and combo selection.
	 */
	private void addPrivateNetworkWidgetListeners() {
		
		enableDHCPButton.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Enabling the network recomputes the range from the address and mask, overwriting
				// any segment values the user typed.
				enablePrivateNetworkControls(enableDHCPButton.getSelection());
				updatePrivateIPRangeAndCount();
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		// Attach an event listener to the private IP Address field to change
		// the private IP Range appropriately.
		privateIpAddressText.addVerifyListener(new IPVerifyListener());
		privateIpAddressText.addModifyListener(new IPFormatListener(false, errorList));
		// Runs after IPFormatListener, because SWT calls modify listeners in the order they were
		// added.
		privateIpAddressText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				// The user has changed the private address; reflect it in the
				// range and update the count
				String text = privateIpAddressText.getText();
				String[] split = text.split(IP_SEPARATOR_REGEX);
				// At least two parts are needed. For example, 10.20 sets both first segments to 10
				// and 20, while 10 and 10. each split into a single part and leave the segments
				// unchanged.
				if (split.length > 1) {
					// the first two segments of the range follow the address
					privateNetworkStart1.setText(split[0]);
					privateNetworkStart2.setText(split[1]);

					privateNetworkEnd1.setText(split[0]);
					privateNetworkEnd2.setText(split[1]);
				}
				updateIpCount(getNumIPsInRange());
			}
		});

		privateSubnetMaskText.addModifyListener(new ModifyListener() {
			
			@Override
			public void modifyText(ModifyEvent e) {
				// The mask field is checked on every edit, and its error is keyed, so a later
				// valid mask clears the same entry.
				if (IpNetwork.verifyNetmask(privateSubnetMaskText.getText())) {
					errorList.removeError(PRIVATESUBNETMASKERROR);
				} else {
					errorList.addError(PRIVATESUBNETMASKERROR, Messages.subnetMaskErrorMessage);
				}
			}
		});
		
		// starting and ending addresses must be valid IP addresses
		ipRangeFormatListener = new IpRangeFormatListener();
		// Only the editable segments 3 and 4 are watched; when code changes segments 1 and 2, this
		// check does not run by itself.
		privateNetworkStart3.addModifyListener(ipRangeFormatListener);
		privateNetworkStart4.addModifyListener(ipRangeFormatListener);
		privateNetworkEnd3.addModifyListener(ipRangeFormatListener);
		privateNetworkEnd4.addModifyListener(ipRangeFormatListener);

		VerifyListener verifyListener = new VerifyListener() {
			
			@Override
			public void verifyText(VerifyEvent e) {
				// Backspace, deletion or number
				if ( Character.isDigit(e.character) || e.character == '\b' || e.text.isEmpty() ) {
					e.doit = true;
				} else {
					// other input (e.g. pasted text) is accepted only if it
					// parses as a number
					try {
						Integer.parseInt(e.text);
					} catch (Exception ex) {
						e.doit = false;
					}
				}
			}
		};
		privateNetworkStart3.addVerifyListener(verifyListener);
		privateNetworkStart4.addVerifyListener(verifyListener);
		privateNetworkEnd3.addVerifyListener(verifyListener);
		privateNetworkEnd4.addVerifyListener(verifyListener);
		
		// Added after ipRangeFormatListener, so on each segment edit the format error is updated
		// before the count.
		updateCountListener = new UpdateCountModifyListener();
		privateNetworkStart3.addModifyListener(updateCountListener);
		privateNetworkStart4.addModifyListener(updateCountListener);
		privateNetworkEnd3.addModifyListener(updateCountListener);
		privateNetworkEnd4.addModifyListener(updateCountListener);

		privateSubnetMaskCombo.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Only a real change copies the mask and recomputes the range; selecting the mask
				// already shown leaves user-typed segments alone.
				if (!privateSubnetMaskText.getText().equals(privateSubnetMaskCombo.getText())) {
					privateSubnetMaskText.setText(privateSubnetMaskCombo.getText());
					updatePrivateIPRangeAndCount();
				}
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

	}
	/**
	 * Based on the current private network IP and netmask update the private
	 * network start and end addresses and the address count.
	 */
	private void updatePrivateIPRangeAndCount() {
		IpNetwork network = new IpNetwork(getIPAddress() + '/' + getNetMask());
		String minHost = network.getMinHost();
		String[] split = minHost.split(IP_SEPARATOR_REGEX);
		// A host string that does not split into four parts leaves the start segments unchanged.
		if (split.length == 4) {
			privateNetworkStart1.setText(split[0]);
			privateNetworkStart2.setText(split[1]);
			privateNetworkStart3.setText(split[2]);
			privateNetworkStart4.setText(split[3]);
		}
		String maxHost = network.getMaxHost();
		String[] maxSplit = maxHost.split(IP_SEPARATOR_REGEX);
		if (split.length == 4) {
			privateNetworkEnd1.setText(maxSplit[0]);
			privateNetworkEnd2.setText(maxSplit[1]);
			privateNetworkEnd3.setText(maxSplit[2]);
			privateNetworkEnd4.setText(maxSplit[3]);
		}
		updateIpCount(getNumIPsInRange());
	}
	
	/**
	 * Enable/Disable the controls related to the private network settings. 
	 * 
	 * @param enablement
	 */
	private void enablePrivateNetworkControls(boolean enablement) {
		// The mask field and the combo are mutually exclusive. With the network enabled, the combo
		// sets the mask and the field is locked to its value; with it disabled, the field is
		// edited directly and the combo is greyed out.
		privateSubnetMaskText.setEnabled(!enablement);
		if (enablement) {
			privateSubnetMaskText.setText(privateSubnetMaskCombo.getText());
		}
		privateSubnetMaskCombo.setEnabled(enablement);
		privateNetworkStart1.setEnabled(enablement);
		privateNetworkStart2.setEnabled(enablement);
		privateNetworkStart3.setEnabled(enablement);
		privateNetworkStart4.setEnabled(enablement);
		privateNetworkEnd1.setEnabled(enablement);
		privateNetworkEnd2.setEnabled(enablement);
		privateNetworkEnd3.setEnabled(enablement);
		privateNetworkEnd4.setEnabled(enablement);
		// The time offset checkbox is enabled and disabled together with the range controls.
		enableTimeOffsetButton.setEnabled(enablement);
		// Refreshes the count label's visibility, and clears or raises the range error to match.
		updateIpCount(getNumIPsInRange());
	}

	private boolean isDHCPChecked() {
		return enableDHCPButton.getSelection();
	}
	
	private boolean isTimeOffsetChecked() {
		return enableTimeOffsetButton.getSelection();
	}
	
	/**
	 * Checks that the joined start and end strings are both valid addresses. The check uses its
	 * own key, separate from INVALIDIPRANGE, so format errors and range errors are raised and
	 * cleared independently.
	 */
	private class IpRangeFormatListener implements ModifyListener {
		
		private static final String		STARTINGENDINGERRORKEY	= "startingendingerrorkey";

		@Override
		public void modifyText(ModifyEvent e) {
			if (IPVerifyListener.verifyIpFormat(getStartingIP()) && IPVerifyListener.verifyIpFormat(getEndingIP())) {
				errorList.removeError(STARTINGENDINGERRORKEY);
			} else {
				errorList.addError(STARTINGENDINGERRORKEY, Messages.invalidIPRangeShortMessage);
			}
		}
	}
	
	private class UpdateCountModifyListener implements ModifyListener {
		@Override
		public void modifyText(ModifyEvent e) {
			// updateIpCount refreshes the number label as well.
			updateIpCount(getNumIPsInRange());
		}
	}

	/**
	 * Takes a count from getNumIPsInRange, where a negative value means invalid. With the checkbox
	 * off, the label is hidden and the range error cleared, so a bad range is reported only while
	 * the private network is enabled.
	 */
	private void updateIpCount(long value) {
		// the dhcp checkbox needs to be checked before anything
		if (enableDHCPButton.getSelection()) {
			addressesAvailableText.setVisible(true);
			if (value > -1) {
				addressesAvailableText.setText(MessageFormat.format(Messages.totalAvailableAddressesTemplate, String.valueOf(value)));
				// pack resizes the label to fit its new text.
				addressesAvailableText.pack();
				errorList.removeError(INVALIDIPRANGE);
			} else {
				addressesAvailableText.setText(Messages.invalidIPRangeShortMessage);
				addressesAvailableText.pack();
				errorList.addError(INVALIDIPRANGE, Messages.invalidIPRangeErrorMessage);
			}
		} else {
			addressesAvailableText.setVisible(false);
			errorList.removeError(INVALIDIPRANGE);
		}
	}

	/**
	 * @return Number of IP addresses in the selected DHCP range, or -1 if there
	 *         is a problem with the definition of the IP range.
	 */
	public long getNumIPsInRange() {
		long result = 0;
		try {
			IpNetwork privateSubnet = new IpNetwork(privateIpAddressText.getText() + "/" + privateSubnetMaskCombo.getText());
			final IPAddress startingAddress = new IPAddress(getStartingIP());
			final IPAddress endingAddress = new IPAddress(getEndingIP());

			if (privateSubnet.contains(getStartingIP()) && privateSubnet.contains(getEndingIP()) && startingAddress.getAsLong() <= endingAddress.getAsLong()) {
				try {
					result = DHCPUtils.getTotalAddressCount(startingAddress, endingAddress);
				} catch (IllegalIpRangeException e) {
					result = -1;
				}
			} else {
				result = -1;
			}
		} catch (Exception e) {
			result = -1;
		}
		return result;
	}
	
	/**
	 * Joins the four segments with dots without checking them; an empty segment gives text such as
	 * 192.168..1.
	 */
	public String getStartingIP() {
		return privateNetworkStart1.getText() + IP_SEPARATOR +
				privateNetworkStart2.getText() + IP_SEPARATOR +
				privateNetworkStart3.getText() + IP_SEPARATOR +
				privateNetworkStart4.getText();
	}
	
	public String getEndingIP() {
		return privateNetworkEnd1.getText() + IP_SEPARATOR +
				privateNetworkEnd2.getText() + IP_SEPARATOR +
				privateNetworkEnd3.getText() + IP_SEPARATOR +
				privateNetworkEnd4.getText();
	}
	
	/**
	 * Trimmed here, unlike getIfCfg, which reads the field text as it is.
	 */
	public String getIPAddress() {
		return privateIpAddressText.getText().trim();
	}
	
	public String getNetMask() {
		return privateSubnetMaskText.getText().trim();
	}
	
	/**
	 * SWT Text.setText raises a Modify event, so giving each watched field its own text re-runs
	 * its listeners and refreshes errorList without changing any value.
	 */
	public void validateInput() {
		privateIpAddressText.setText(privateIpAddressText.getText());
		privateSubnetMaskText.setText(privateSubnetMaskText.getText());
		privateNetworkStart3.setText(privateNetworkStart3.getText());
		privateNetworkStart4.setText(privateNetworkStart4.getText());
		privateNetworkEnd3.setText(privateNetworkEnd3.getText());
		privateNetworkEnd4.setText(privateNetworkEnd4.getText());
	}
}
