/*
 * Shows a dialog that edits the SNMP communication settings of one or more device scanners,
 * prefilling every widget from the first settings object and, when several are edited, hiding the
 * host field and leaving password fields blank. modifyText runs live checks as the user edits and
 * enables or disables OK. okPressed calls pageIsValid, copies the widget values into the "settings
 * to persist" fields, then inside a busy-cursor runnable writes them onto every settings object
 * and hands the whole list to the scanner service. The service's HttpError is kept in a field, and
 * the dialog closes only when it is null.
 */
package com.obmenix.isxc.settings.dialogs;

import com.obmenix.isxc.logging.Logger;
import com.obmenix.isxc.settings.Messages;
import com.obmenix.isxc.settings.model.device.scanning.IDeviceScannerService;
import com.obmenix.isxc.settings.propertyPages.server.composites.ScanTimeComposite;
import com.obmenix.isxc.util.IPAddress;
import com.obmenix.isxc.widgetutils.WidgetUtils;
import com.netbotz.device.model.devscan.SNMPDeviceCommSettings;
import com.netbotz.device.model.snmp.SnmpAuthenticationProtocol;
import com.netbotz.device.model.snmp.SnmpEncryptionProtocol;
import com.netbotz.net.url.HttpError;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IProgressService;

/**
 * EditDeviceScannerDialog configures one or more scanners.
 */
public class EditDeviceScannerDialog
    extends TitleAreaDialog
    implements ModifyListener
{
	// Authentication, Encryption Protocols, and the Password Seed
	private static final String AUTH_PROTO_MD5 = SnmpAuthenticationProtocol.MD5.name();
	private static final String AUTH_PROTO_SHA = SnmpAuthenticationProtocol.SHA1.name();
	private static final String AUTH_PROTO_SHA224 = SnmpAuthenticationProtocol.SHA224.name();
	private static final String AUTH_PROTO_SHA256 = SnmpAuthenticationProtocol.SHA256.name();
	private static final String AUTH_PROTO_SHA384 = SnmpAuthenticationProtocol.SHA384.name();
	private static final String AUTH_PROTO_SHA512 = SnmpAuthenticationProtocol.SHA512.name();
	/**
	 * NONE is added first to both protocol combos, so the code treats selection index 0 as "no
	 * authentication" or "no encryption" rather than comparing names.
	 */
	private static final String AUTH_PROTO_NONE = SnmpAuthenticationProtocol.NONE.name();
	private static final String ENCR_PROTO_NONE = SnmpEncryptionProtocol.NONE.name();
	private static final String ENCR_PROTO_DES = SnmpEncryptionProtocol.DES.name();
	private static final String ENCR_PROTO_AES = SnmpEncryptionProtocol.AES128.name();
	private static final String ENCR_PROTO_AES192 = SnmpEncryptionProtocol.AES192.name();
	private static final String ENCR_PROTO_AES256 = SnmpEncryptionProtocol.AES256.name();
	// Placeholder shown in the password fields; if left unchanged the stored password is kept
	private static final String PASSWORD_SEED = "<keep original>";	// password not displayed; password valid remains same
	/**
	 * Used to clear the settings of the unselected SNMP version and as the starting text of
	 * password fields in mass configuration.
	 */
	private static final String EMPTY_STRING = "";

	/**
	 * Exactly one radio is selected; it decides which of v1comp or v3comp is on top of the stack
	 * and which group of settings okPressed saves.
	 */
	private Button snmpv1Button, snmpv3Button;
	/**
	 * stackComp holds both version composites, and its StackLayout shows only the one set as
	 * topControl.
	 */
	private Composite v1comp, v3comp, stackComp;
	private StackLayout stack;

	// Selected Device Scanner(s)
	private final boolean isMassConfig;
	/**
	 * Edited in place and then sent to the service; it must not be empty because element 0
	 * supplies every initial widget value.
	 */
	private final List<SNMPDeviceCommSettings> commObjects;

	// Smart Scanning
	private Button priorityScanningButton;
	// Service that stores the scanner settings
	private final IDeviceScannerService deviceScannerService;

	// Dialog Text Fields
	private Text hostnameText, portText;
	private Text readCommunityText, writeCommunityText;
	private Text v3UserText, authPasswordText, encrPasswordText;
	private Text verifyAuthPasswordText, verifyEncrPasswordText;

	// Dialog Spinners
	private Combo scanIntervalCombo;
	private Spinner retriesSpinner, timeoutSpinner;

	// Dialog Combos
	private Combo encrAlgCombo, authProtoCombo;

	// Scan Time Composite
	private ScanTimeComposite scanIntervalComp;

	// Settings to persist
	private String readTextText = null, writeTextText = null;
	/**
	 * Filled in okPressed and read by the runnable; for the unselected SNMP version the values are
	 * overwritten with empty strings or NONE.
	 */
	private String v3UserTextText = null, authTextText = null, encrTextText = null;
	private String encryptionAlg = null, authenticationProtocol = null;
	/**
	 * Set to 0 when SNMPv1 is chosen and 2 for SNMPv3, then passed unchanged to setVersion on each
	 * object.
	 */
	private int version = 2;
	private boolean priorityScanning = false;
	/**
	 * Written by the service call inside the runnable; okPressed resets it first so an earlier
	 * failure cannot block a later successful save.
	 */
	private HttpError error;

	public EditDeviceScannerDialog(Shell parentShell, List<SNMPDeviceCommSettings> commObjects)
	{
		super(parentShell);
		setShellStyle(getShellStyle() | SWT.RESIZE);
		this.commObjects = commObjects;
		this.deviceScannerService =
				PlatformUI.getWorkbench().getService(IDeviceScannerService.class);
		// More than one object switches on mass configuration: no host field and no password seed.
		this.isMassConfig = commObjects.size() > 1;
	}


	@Override
	protected void configureShell(Shell newShell)
	{
		super.configureShell(newShell);
		newShell.setText(Messages.editScanner);
	}


	@Override
	public void create()
	{
		super.create();
		// Keeps the height computed by the layout and fixes the width at 550 pixels.
		int height = this.getShell().getSize().y;
		this.getShell().setSize(550, height);
	}


	@Override
	protected Control createDialogArea(final Composite parent)
	{
		setTitle(Messages.editScanner);
		setMessage(Messages.configureScannerMessage);
		PlatformUI.getWorkbench().getHelpSystem()
				.setHelp(parent, "com.obmenix.isxc.settings.EditDeviceScannerDialogContextId");
		setHelpAvailable(true);

		final Composite dialogArea = new Composite(parent, SWT.NONE);
		dialogArea.setLayout(new GridLayout(2, false));
		GridData dialogData = new GridData(SWT.CENTER, SWT.CENTER, true, true);
		dialogArea.setLayoutData(dialogData);

		// hostnameText stays null in mass configuration, and okPressed and pageIsValid use that
		// null to skip changing or validating the host.
		if (!this.isMassConfig)
		{
			final Label hostnameLabel = new Label(dialogArea, SWT.READ_ONLY);
			hostnameLabel.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
			hostnameLabel.setText(Messages.scannerIpAddress);

			hostnameText = new Text(dialogArea, SWT.BORDER);
			hostnameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			hostnameText.setText(commObjects.get(0).getHost());
			hostnameText.setEnabled(true);
		}

		final Label scanIntervalLabel = new Label(dialogArea, SWT.READ_ONLY);
		scanIntervalLabel.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		// Change Display Based on Model: seconds only when every scanner allows them
		if (commObjects.stream().allMatch(SNMPDeviceCommSettings::getAllowShortScanTime))
		{
			scanIntervalLabel.setText(Messages.scannerScanIntervalSeconds);
			scanIntervalComp = new ScanTimeComposite(dialogArea, SWT.NONE);
			scanIntervalComp.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
			// Bounds are in seconds, 30 to 3600, with steps of 15 and 60.
			scanIntervalComp.setMinimum(30);
			scanIntervalComp.setMaximum(3600);
			scanIntervalComp.setSmallStep(15);
			scanIntervalComp.setLargeStep(60);
			scanIntervalComp.setShowDefault(true);
			// The first object's periodic update is used directly as seconds here, unlike the
			// minute-based combo below.
			scanIntervalComp.setSelection(commObjects.get(0).getPeriodicUpdate());
		}
		else
		{
			scanIntervalLabel.setText(Messages.scannerScanInterval);
			// Item 0 is the default label and items 1 to 60 are minutes, so an item's index equals
			// its minute count.
			scanIntervalCombo = new Combo(dialogArea, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BORDER);
			scanIntervalCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			scanIntervalCombo.add(Messages.scannerDefaultInterval);
			for (int i = 1; i <= 60; i++)
			{
				// Interval options in minutes, 1 to 60
				scanIntervalCombo.add(Integer.toString(i));
			}
			// Integer division maps stored seconds to an index: 300 gives 5 (the "5" entry), 0
			// gives the default entry, and 90 gives 1.
			scanIntervalCombo.select(commObjects.get(0).getPeriodicUpdate() / 60);
		}
		final Label portLabel = new Label(dialogArea, SWT.READ_ONLY);
		portLabel.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		portLabel.setText(Messages.portTitle);
		portText = new Text(dialogArea, SWT.BORDER);
		portText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// Shown as decimal text; pageIsValid parses it and checks it with hasPortConflict.
		portText.setText(Integer.toString(commObjects.get(0).getPort()));

		final Label timeoutLabel = new Label(dialogArea, SWT.READ_ONLY);
		timeoutLabel.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		timeoutLabel.setText(Messages.scannerTimeoutSeconds);
		timeoutSpinner = new Spinner(dialogArea, SWT.BORDER);
		timeoutSpinner.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// setValues order is selection, minimum, maximum, digits, increment, page increment:
		// timeout 1 to 60 seconds, step 1, page 5.
		timeoutSpinner.setValues(commObjects.get(0).getTimeout(), 1, 60, 0, 1, 5);

		final Label retriesLabel = new Label(dialogArea, SWT.READ_ONLY);
		retriesLabel.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		retriesLabel.setText(Messages.scannerRetriesLabel);
		retriesSpinner = new Spinner(dialogArea, SWT.BORDER);
		retriesSpinner.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// Retries range from 0 to 10, step 1, page 2.
		retriesSpinner.setValues(commObjects.get(0).getRetries(), 0, 10, 0, 1, 2);

		final Group snmpGroup = new Group(dialogArea, SWT.NONE);
		snmpGroup.setLayout(new GridLayout(2, false));
		GridData gd = new GridData(SWT.FILL, SWT.FILL, false, false);
		gd.horizontalSpan = 2;
		snmpGroup.setLayoutData(gd);
		snmpGroup.setText(Messages.scannerSNMPGroup);

		priorityScanningButton = new Button(snmpGroup, SWT.CHECK);
		gd = new GridData(SWT.CENTER, SWT.CENTER, false, false);
		gd.horizontalSpan = 2;
		priorityScanningButton.setLayoutData(gd);
		priorityScanningButton.setText(Messages.scannerPriorityScanning);
		priorityScanningButton.setSelection(commObjects.get(0).isTrapRegistrationActive());
		priorityScanningButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// A checkbox sends no ModifyEvent, so validation is run directly; modifyText
				// ignores its argument, so null is accepted.
				modifyText(null);
			}
		} );

		Composite versionComp = new Composite(snmpGroup, SWT.NONE);
		versionComp.setLayout(new GridLayout(2, false));
		GridData vcgd = new GridData(SWT.CENTER, SWT.CENTER, true, true);
		vcgd.horizontalSpan = 2;
		versionComp.setLayoutData(vcgd);

		// version One Button
		snmpv1Button = new Button(versionComp, SWT.RADIO);
		snmpv1Button.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		snmpv1Button.setText("SNMPv1");
		// The version is inferred from the first object's v3 user: an empty user means SNMPv1; the
		// same rule picks the top composite further down.
		snmpv1Button.setSelection(commObjects.get(0).getV3User().isEmpty());

		// version 3 Button
		snmpv3Button = new Button(versionComp, SWT.RADIO);
		snmpv3Button.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		snmpv3Button.setText("SNMPv3");
		snmpv3Button.setSelection(!commObjects.get(0).getV3User().isEmpty());

		stackComp = new Composite(snmpGroup, SWT.NONE);
		stack = new StackLayout();
		stackComp.setLayout(stack);
		stackComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// Start Version 1 Creation
		v1comp = new Composite(stackComp, SWT.NONE);
		v1comp.setLayout(new GridLayout(2, false));
		GridData v1gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		v1gd.horizontalSpan = 2;
		v1comp.setLayoutData(v1gd);

		final Label readCommunity = new Label(v1comp, SWT.READ_ONLY);
		readCommunity.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		readCommunity.setText(Messages.scannerReadCommunity);
		readCommunityText = new Text(v1comp, SWT.BORDER);
		readCommunityText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// Only the write community gets a modify listener, because modifyText checks only that
		// field, and only when priority scanning is on.
		readCommunityText.setText(commObjects.get(0).getCommunity());

		final Label writeCommunity = new Label(v1comp, SWT.READ_ONLY);
		writeCommunity.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		writeCommunity.setText(Messages.scannerWriteCommunity);
		writeCommunityText = new Text(v1comp, SWT.BORDER);
		writeCommunityText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		writeCommunityText.setText(commObjects.get(0).getWriteCommunity());
		writeCommunityText.addModifyListener(this);

		// Start Version 3 Creation

		v3comp = new Composite(stackComp, SWT.NONE);
		v3comp.setLayout(new GridLayout(2, false));
		GridData v3gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		v3gd.horizontalSpan = 2;
		v3comp.setLayoutData(v3gd);

		final Label v3UserLabel = new Label(v3comp, SWT.READ_ONLY);
		v3UserLabel.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		v3UserLabel.setText(Messages.scannerV3User);
		v3UserText = new Text(v3comp, SWT.BORDER);
		v3UserText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		v3UserText.setText(commObjects.get(0).getV3User());

		final Label authProtoLabel = new Label(v3comp, SWT.READ_ONLY);
		authProtoLabel.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		authProtoLabel.setText(Messages.scannerV3AuthProto);
		authProtoCombo = new Combo(v3comp, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BORDER);
		authProtoCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		authProtoCombo.add(AUTH_PROTO_NONE);
		authProtoCombo.add(AUTH_PROTO_MD5);
		authProtoCombo.add(AUTH_PROTO_SHA);
		authProtoCombo.add(AUTH_PROTO_SHA224);
		authProtoCombo.add(AUTH_PROTO_SHA256);
		authProtoCombo.add(AUTH_PROTO_SHA384);
		authProtoCombo.add(AUTH_PROTO_SHA512);
		// Starts on NONE and then selects the item whose text equals the stored protocol name; a
		// name not in the list leaves NONE selected.
		authProtoCombo.select(0);
		for (int i = 0; i < authProtoCombo.getItemCount(); i++)
		{
			if (authProtoCombo.getItem(i).equals(commObjects.get(0).getAuthenticationProtocol()))
			{
				authProtoCombo.select(i);
				break;
			}
		}
		// This listener only enables or disables the password fields; rechecking the passwords is
		// done by the modify listener added after all fields exist.
		authProtoCombo.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				authPasswordText.setEnabled(authProtoCombo.getSelectionIndex() != 0);
				verifyAuthPasswordText.setEnabled(authProtoCombo.getSelectionIndex() != 0);
			}
		} );

		final Label authPasswordLabel = new Label(v3comp, SWT.READ_ONLY);
		authPasswordLabel.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		authPasswordLabel.setText(Messages.scannerAuthPassword);
		authPasswordText = new Text(v3comp, SWT.BORDER);
		authPasswordText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		authPasswordText.setEchoChar('*');
		// A single scanner shows the seed, which okPressed reads as "keep the stored password". In
		// mass configuration the field starts empty, so saving without typing stores an empty
		// password on every object.
		authPasswordText.setText(isMassConfig ? EMPTY_STRING : PASSWORD_SEED);
		authPasswordText.setEnabled(!(authProtoCombo.getSelectionIndex() == 0));

		final Label verifyAuthPasswordLabel = new Label(v3comp, SWT.READ_ONLY);
		verifyAuthPasswordLabel.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		verifyAuthPasswordLabel.setText(Messages.scannerVerify);
		verifyAuthPasswordText = new Text(v3comp, SWT.BORDER);
		verifyAuthPasswordText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		verifyAuthPasswordText.setEchoChar('*');
		verifyAuthPasswordText.setText(isMassConfig ? EMPTY_STRING : PASSWORD_SEED);
		verifyAuthPasswordText.setEnabled(!(authProtoCombo.getSelectionIndex() == 0));

		final Label encrAlgLabel = new Label(v3comp, SWT.READ_ONLY);
		encrAlgLabel.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		encrAlgLabel.setText(Messages.scannerEncrAlgo);
		encrAlgCombo = new Combo(v3comp, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BORDER);
		encrAlgCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		encrAlgCombo.add(ENCR_PROTO_NONE);
		encrAlgCombo.add(ENCR_PROTO_DES);
		encrAlgCombo.add(ENCR_PROTO_AES);
		encrAlgCombo.add(ENCR_PROTO_AES192);
		encrAlgCombo.add(ENCR_PROTO_AES256);

		// Attaches the matching enum constant to the combo under each protocol name key.
		encrAlgCombo.setData(ENCR_PROTO_NONE, SnmpEncryptionProtocol.NONE);
		encrAlgCombo.setData(ENCR_PROTO_DES, SnmpEncryptionProtocol.DES);
		encrAlgCombo.setData(ENCR_PROTO_AES, SnmpEncryptionProtocol.AES128);
		encrAlgCombo.setData(ENCR_PROTO_AES192, SnmpEncryptionProtocol.AES192);
		encrAlgCombo.setData(ENCR_PROTO_AES256, SnmpEncryptionProtocol.AES256);

		// Same matching as the authentication combo, comparing item text with the stored
		// encryption protocol string.
		encrAlgCombo.select(0);
		for (int i = 0; i < encrAlgCombo.getItemCount(); i++)
		{
			if (encrAlgCombo.getItem(i).equals(commObjects.get(0).getEncryptionProtocol()))
			{
				encrAlgCombo.select(i);
				break;
			}
		}
		encrAlgCombo.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				encrPasswordText.setEnabled(encrAlgCombo.getSelectionIndex() != 0);
				verifyEncrPasswordText.setEnabled(encrAlgCombo.getSelectionIndex() != 0);
			}
		} );

		final Label encrPasswordLabel = new Label(v3comp, SWT.READ_ONLY);
		encrPasswordLabel.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		encrPasswordLabel.setText(Messages.scannerEncrPassword);
		encrPasswordText = new Text(v3comp, SWT.BORDER);
		encrPasswordText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		encrPasswordText.setEchoChar('*');
		encrPasswordText.setText(isMassConfig ? EMPTY_STRING : PASSWORD_SEED);
		encrPasswordText.setEnabled(!(encrAlgCombo.getSelectionIndex() == 0));

		final Label verifyEncrPasswordLabel = new Label(v3comp, SWT.READ_ONLY);
		verifyEncrPasswordLabel.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		verifyEncrPasswordLabel.setText(Messages.scannerVerify);
		verifyEncrPasswordText = new Text(v3comp, SWT.BORDER);
		verifyEncrPasswordText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		verifyEncrPasswordText.setEchoChar('*');
		verifyEncrPasswordText.setText(isMassConfig ? EMPTY_STRING : PASSWORD_SEED);
		verifyEncrPasswordText.setEnabled(!(encrAlgCombo.getSelectionIndex() == 0));

		// These listeners are added only after every field has its initial text. modifyText reads
		// all of these widgets and the OK button, and the button bar is created after the dialog
		// area, so an earlier event would find nulls.
		authProtoCombo.addModifyListener(this);
		authPasswordText.addModifyListener(this);
		verifyAuthPasswordText.addModifyListener(this);
		encrAlgCombo.addModifyListener(this);
		encrPasswordText.addModifyListener(this);
		verifyEncrPasswordText.addModifyListener(this);

		// Set correct comp to top
		if (commObjects.get(0).getV3User().isEmpty())
		{
			stack.topControl = v1comp;
		}
		else
		{
			stack.topControl = v3comp;
		}
		stackComp.layout();

		// Switching versions only swaps the visible composite; the error message and OK state are
		// recomputed on the next edit or checkbox change.
		snmpv3Button.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				stack.topControl = v3comp;
				stackComp.layout();
			}
		} );

		snmpv1Button.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				stack.topControl = v1comp;
				stackComp.layout();
			}
		} );

		WidgetUtils.addTabHighlighting(parent);
		return dialogArea;
	}


	@Override
	protected void okPressed()
	{
		// Cleared so that only the result of this attempt decides whether the dialog closes.
		error = null;
		// On failure pageIsValid has already shown an error dialog, and this dialog stays open
		// with nothing saved.
		if (pageIsValid())
		{
			// Widget values are copied into final locals and fields here, before the operation
			// that busyCursorWhile runs on a non-UI thread.
			final String newHostText = hostnameText == null ? null : hostnameText.getText();
			final String portTextText = portText.getText();
			final int timeoutInt = timeoutSpinner.getSelection();
			final int retriesInt = retriesSpinner.getSelection();
			// Null when the seconds composite is in use; the runnable picks its interval branch by
			// checking scanIntervalComp for null.
			final String scanIntervalText =
					scanIntervalCombo == null ? null : scanIntervalCombo.getText();

			// Smart Scan Settings
			priorityScanning = priorityScanningButton.getSelection();

			// SNMPv1 keeps both community strings and blanks all v3 values, so the v3 user becomes
			// empty and the dialog will reopen in v1 mode.
			if (snmpv1Button.getSelection())
			{
				readTextText = readCommunityText.getText();
				writeTextText = writeCommunityText.getText();
				version = 0;

				// Empty SNMPv3 Settings if snmpv1 Selected
				v3UserTextText = EMPTY_STRING;
				authTextText = EMPTY_STRING;
				encrTextText = EMPTY_STRING;
				encryptionAlg = ENCR_PROTO_NONE;
				authenticationProtocol = AUTH_PROTO_NONE;
			}
			else if (snmpv3Button.getSelection())
			{
				v3UserTextText = v3UserText.getText();
				authTextText = authPasswordText.getText();
				encrTextText = encrPasswordText.getText();
				encryptionAlg = encrAlgCombo.getText();
				authenticationProtocol = authProtoCombo.getText();
				version = 2;

				// Empty SNMPv1 Settings
				readTextText = EMPTY_STRING;
				writeTextText = EMPTY_STRING;

				if (snmpv3Button.getSelection())
				{
					// A non-NONE protocol with an empty password makes the code ask the user.
					// Declining returns with the dialog open and nothing saved; accepting goes on
					// and stores the empty password.
					if ((authProtoCombo.getSelectionIndex() != 0 && authTextText.isEmpty())
							|| (encrAlgCombo.getSelectionIndex() != 0 && encrTextText
									.isEmpty()))
					{
						if (!MessageDialog.openQuestion(Display.getDefault().getActiveShell(),
								Messages.infrastruxureCentral,
								Messages.snmpv3blankPasswordError))
						{
							return;
						}
					}
				}
			}

			final IWorkbench wb = PlatformUI.getWorkbench();
			final IProgressService ps = wb.getProgressService();

			try
			{
				// The runnable applies the same values to every object and then makes one service
				// call for the whole list.
				ps.busyCursorWhile(new IRunnableWithProgress()
					{
						public void run(final IProgressMonitor pm)
						{
							for (SNMPDeviceCommSettings curCommObject : commObjects)
							{
								// The stored value is left alone only when both it and the
								// selection are 0; otherwise the selection is written, for example
								// 120 seconds over a stored 0.
								if (scanIntervalComp != null)
								{
									if (curCommObject.getPeriodicUpdate() != 0
											|| scanIntervalComp.getSelection() != 0)
									{
										curCommObject.setPeriodicUpdate(scanIntervalComp.getSelection());
									}
								}
								else
								{
									// The default label maps to 0 and a number maps to minutes
									// times 60, so "5" is stored as 300. A stored 0 with the
									// default still selected is left unchanged.
									if (curCommObject.getPeriodicUpdate() != 0
											|| !scanIntervalText
													.equals(Messages.scannerDefaultInterval))
									{
										if (scanIntervalText.equals(Messages.scannerDefaultInterval))
										{
											curCommObject.setPeriodicUpdate(0);
										}
										else
										{
											curCommObject
													.setPeriodicUpdate(Integer
															.parseInt(scanIntervalText) * 60);
										}
									}
								}

								// Null only in mass configuration, so each object keeps its own
								// host.
								if (newHostText != null)
								{
									curCommObject.setHost(newHostText);
								}
								curCommObject.setVersion(version);
								curCommObject.setPort(Integer.parseInt(portTextText));
								curCommObject.setTimeout(timeoutInt);
								curCommObject.setRetries(retriesInt);
								curCommObject.setTrapRegistrationActive(priorityScanning);
								curCommObject.setCommunity(readTextText);
								curCommObject.setWriteCommunity(writeTextText);
								curCommObject.setAuthenticationProtocol(authenticationProtocol);
								curCommObject.setV3User(v3UserTextText);
								// The unchanged seed marks the password as not valid and keeps the
								// stored one. Any other text, including the empty string set for
								// SNMPv1, is stored and marked valid.
								if (authTextText.equals(PASSWORD_SEED))
								{
									curCommObject.setPasswordValid(false);
								}
								else
								{
									curCommObject.setPasswordValid(true);
									curCommObject.setV3Password(authTextText);
								}

								// Encryption follows the same seed rule as the authentication
								// password.
								curCommObject.setEncryptionProtocol(encryptionAlg);
								if (encrTextText.equals(PASSWORD_SEED))
								{
									curCommObject.setEncryptionPasswordValid(false);
								}
								else
								{
									curCommObject.setEncryptionPasswordValid(true);
									curCommObject.setEncryptionPassword(encrTextText);
								}
							}
							// Kept in a field because the anonymous runnable cannot assign a
							// local; null means the service accepted the settings.
							error =
									deviceScannerService.setSNMPDeviceCommSettings(commObjects);
						}
					} );
			}
			catch (Exception exceptional)
			{
				// Any exception from the operation arrives here, wrapped by the progress service;
				// it is logged, reported, and the dialog stays open.
				Logger.getInstance()
						.logError("Exception setting device comm settings: ", exceptional);
				MessageDialog.openError(Display.getDefault().getActiveShell(), Messages.error,
						Messages.scannerSettingsSaveError);
				return;
			}

			// The dialog closes only when the service returned no error; otherwise it stays open
			// so the user can correct the values.
			if (error == null)
			{
				super.okPressed();
			}
			else
			{
				String message = error.getMessage();
				// Only this error code is replaced by localized text; any other message is logged
				// and shown as returned.
				if (message.equals("ERR.ADDRESS_CONFLICT")) {
					message = Messages.scannerAddressConflict;
				}
				Logger.getInstance().logError(message);
				MessageDialog.openError(Display.getDefault().getActiveShell(), Messages.error,
						message);
			}
		}
	}


	/**
	 * Shared validator for text and combo modify events and for the priority checkbox. For SNMPv1
	 * it fails only when priority scanning is on and the write community is empty. For SNMPv3 it
	 * fails when a non-NONE protocol's password and verify fields differ; the two seeds match, so
	 * an untouched single-scanner dialog passes. The result enables or disables OK.
	 */
	public void modifyText(ModifyEvent e)
	{
		boolean foundError = false;
		// With neither radio selected, foundError stays false and any earlier message is left in
		// place.
		if (snmpv1Button.getSelection())
		{
			if (priorityScanningButton.getSelection())
			{
				if (writeCommunityText.getText().isEmpty())
				{
					foundError = true;
					setErrorMessage(Messages.priorityScanningError);
				}
				else
				{
					setErrorMessage(null);
				}
			}
			else
			{
				setErrorMessage(null);
			}
		}
		else if (snmpv3Button.getSelection())
		{
			// Check for mismatched Auth and Encryption passwords
			if (authProtoCombo.getSelectionIndex() != 0
					&& !authPasswordText.getText().equals(verifyAuthPasswordText.getText()))
			{
				foundError = true;
			}

			if (encrAlgCombo.getSelectionIndex() != 0
					&& !encrPasswordText.getText().equals(verifyEncrPasswordText.getText()))
			{
				foundError = true;
			}
			// A mismatch in either the authentication or the encryption pair gives the same single
			// message.
			if (foundError)
			{
				setErrorMessage(Messages.passwordsMustMatchError);
			}
			else
			{
				setErrorMessage(null);
			}
		}

		// Disable OK button if found error
		getButton(IDialogConstants.OK_ID).setEnabled(!foundError);
	}


	/**
	 * Runs port, v3 user and address checks in that order, stopping at the first failure after
	 * showing its own error dialog; returns true only when all pass.
	 */
	public boolean pageIsValid()
	{
		// Validate port
		try
		{
			// Non-numeric text throws NumberFormatException, and a conflict is turned into an
			// exception, so both end in the same invalid-port message.
			int portInt = Integer.parseInt(portText.getText());
			if (hasPortConflict(portInt))
			{
				throw new Exception();
			}
		}
		catch (Exception e)
		{
			MessageDialog.openError(Display.getDefault().getActiveShell(),
					Messages.infrastruxureCentral, Messages.snmpInvalidPortError);
			return false;
		}

		// SNMPv3 requires a user name
		if (snmpv3Button.getSelection() && v3UserText != null && v3UserText.getText().isEmpty())
		{
			MessageDialog.openError(Display.getDefault().getActiveShell(), Messages.error,
					Messages.usernameRequired);
			return false;
		}

		// Validate the IP address when a single scanner is being edited
		if (hostnameText != null)
		{
			try
			{
				// Only the constructor's RuntimeException matters here; the IPAddress it builds is
				// discarded.
				new IPAddress(hostnameText.getText());
			}
			catch (RuntimeException e)
			{
				MessageDialog.openError(Display.getDefault().getActiveShell(),
						Messages.infrastruxureCentral, Messages.invalidIPError);
				return false;
			}
		}

		return true;
	}


	/**
	 * Returns true for ports outside 1 to 65535 or in the listed set; for example 0, 70000 and 162
	 * conflict, while 161 and 8080 do not.
	 */
	public boolean hasPortConflict(int port)
	{
		if (port < 1)
		{
			return true;
		}
		if (port > 65535)
		{
			return true;
		}
		// Listed ports are refused even though they are valid numbers; any other port in range is
		// accepted.
		switch (port)
		{
			case    20:	// FTP data
			case    21:	// FTP control
			case    22:	// SSH
			case    23:	// Telnet
			case    25:	// SMTP
			case    80:	// HTTP
			case   123:	// NTP
			case   162:	// SNMP traps
			case   389:	// LDAP
			case   443:	// HTTPS
				return true;
		}
		return false;
	}
}
