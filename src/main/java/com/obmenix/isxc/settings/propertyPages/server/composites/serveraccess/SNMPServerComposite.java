/*
 * Builds the SNMP settings form: an enable checkbox plus read community, read-write community,
 * port, system contact and system location fields, all filled from the SNMP settings returned by
 * the workbench's IServerAccessService. The loaded values are kept in plain fields that serve as
 * the saved baseline. hasChanged compares the widgets against that baseline, and updateSettings
 * copies the widgets into it, after which the getters return the new values. Listeners on the
 * widgets run validation and record problems in the shared ObservableErrorList under two fixed
 * keys, adding or removing each key as the fields change.
 */
package com.obmenix.isxc.settings.propertyPages.server.composites.serveraccess;

import com.obmenix.isxc.settings.Messages;
import com.obmenix.isxc.settings.model.serveraccess.IServerAccessService;
import com.obmenix.isxc.settings.model.serveraccess.SNMPSettings;
import com.obmenix.isxc.widgetutils.ObservableErrorList;
import com.obmenix.isxc.widgetutils.WidgetUtils;

import java.util.Objects;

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
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class SNMPServerComposite extends Composite {
	/**
	 * Shared with the owning page; this composite only adds and removes its own two keys, so other
	 * pages' errors in the same list are left alone.
	 */
	private final ObservableErrorList errorList;

	//Constant Declarations
	private static final String INVALID_SNMP_PORT_ERROR = "invalidSnmpPort"; //$NON-NLS-1$
	/**
	 * The error keys identify each problem in errorList, so one check can clear its error without
	 * touching the other; the shown message comes from Messages.
	 */
	private static final String FIELD_BLANK_ERROR = "fieldsBlankSnmp"; //$NON-NLS-1$
	private static final String BLANK = ""; //$NON-NLS-1$
	private final Button isEnabledButton;
	private final Text readPasswordText;
	private final Text writePasswordText;
	private final Text portText;

	//Value Declarations
	private boolean snmpEnabled;
	/**
	 * Zero is treated as "no port" and is displayed as an empty text box.
	 */
	private int port;
	private String readPassword;
	private String writePassword;
	private String sysContact;
	private String sysLocation;
	private final Text sysContactText;
	private final Text sysLocationText;

	/**
	 * Settings must be loaded before any widget is built, because every widget's initial text and
	 * enabled state is read from the fields getSNMPSettings fills.
	 */
	public SNMPServerComposite(Composite parent, int style, final ObservableErrorList errorList) {
		super(parent, style);
		this.errorList = errorList;

		getSNMPSettings();

		this.setLayout(new GridLayout(2, false));
		this.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));

		// isEnabled Button
		this.isEnabledButton = new Button(this, SWT.CHECK);
		GridData buttonData = new GridData(SWT.CENTER, SWT.TOP, false, false);
		buttonData.horizontalSpan = 2;
		this.isEnabledButton.setLayoutData(buttonData);
		this.isEnabledButton.setText(Messages.snmpEnableLabel);
		this.isEnabledButton.setSelection(this.snmpEnabled);
		// The text fields referenced here are assigned later in the constructor; that works
		// because this listener only runs on a user click after construction has finished.
		this.isEnabledButton.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Fill the text fields when button is selected
				SNMPServerComposite.this.readPasswordText.setEnabled(SNMPServerComposite.this.isEnabledButton.getSelection());
				// Each toggle reloads every text box from the saved baseline, so unsaved edits are
				// dropped whether the box is being enabled or disabled.
				SNMPServerComposite.this.readPasswordText.setText(SNMPServerComposite.this.readPassword != null ? SNMPServerComposite.this.readPassword : BLANK);
				SNMPServerComposite.this.writePasswordText.setEnabled(SNMPServerComposite.this.isEnabledButton.getSelection());
				SNMPServerComposite.this.writePasswordText.setText(SNMPServerComposite.this.writePassword != null ? SNMPServerComposite.this.writePassword : BLANK);
				SNMPServerComposite.this.portText.setEnabled(SNMPServerComposite.this.isEnabledButton.getSelection());
				SNMPServerComposite.this.portText.setText(SNMPServerComposite.this.port != 0 ? SNMPServerComposite.this.port + BLANK : BLANK);
				SNMPServerComposite.this.sysContactText.setEnabled(SNMPServerComposite.this.isEnabledButton.getSelection());
				SNMPServerComposite.this.sysContactText.setText(SNMPServerComposite.this.sysContact != null ? SNMPServerComposite.this.sysContact : BLANK);
				SNMPServerComposite.this.sysLocationText.setEnabled(SNMPServerComposite.this.isEnabledButton.getSelection());
				SNMPServerComposite.this.sysLocationText.setText(SNMPServerComposite.this.sysLocation != null ? SNMPServerComposite.this.sysLocation : BLANK);
				
				// A disabled SNMP form cannot be invalid, so both errors are cleared; on enabling,
				// the reloaded values are checked again, since a blank or bad saved port would
				// otherwise go unreported.
				if (!SNMPServerComposite.this.isEnabledButton.getSelection()) {
					SNMPServerComposite.this.errorList.removeError(INVALID_SNMP_PORT_ERROR);
					SNMPServerComposite.this.errorList.removeError(FIELD_BLANK_ERROR);
				} else {
					validatePort(portText.getText());
					validateBlankFields();
				}
			}
		});

		// ReadCommunityName Label
		Label readNameLabel = new Label(this, SWT.READ_ONLY);
		readNameLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		readNameLabel.setText(Messages.snmpReadCommunityLabel + ':');

		// ReadCommunityName Text Box
		this.readPasswordText = new Text(this, SWT.BORDER);
		this.readPasswordText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		this.readPasswordText.setEnabled(this.snmpEnabled);
		this.readPasswordText.setText(this.readPassword != null ? this.readPassword : BLANK);
		// Attached after the initial setText, so filling the box during construction does not
		// validate or add errors to the list.
		this.readPasswordText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				validateBlankFields();
			}
		});

		// ReadWriteCommunityName Label
		Label writeNameLabel = new Label(this, SWT.READ_ONLY);
		writeNameLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		writeNameLabel.setText(Messages.snmpReadWriteCommunityLabel + ':');

		// ReadWriteCommunityName Text Box
		this.writePasswordText = new Text(this, SWT.BORDER);
		this.writePasswordText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		this.writePasswordText.setEnabled(this.snmpEnabled);
		this.writePasswordText.setText(this.writePassword != null ? this.writePassword : BLANK);
		this.writePasswordText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				validateBlankFields();
			}
		});

		// Port
		Label portLabel = new Label(this, SWT.READ_ONLY);
		portLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		portLabel.setText(Messages.portColumnLabel + ':');

		// Port Text
		this.portText = new Text(this, SWT.BORDER);
		this.portText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		this.portText.setEnabled(this.snmpEnabled);
		this.portText.setText(this.port != 0 ? this.port + BLANK : BLANK);
		// A port edit can change both its own validity and whether the form has a blank required
		// field, so both checks run.
		this.portText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				validatePort(portText.getText());
				validateBlankFields();
			}
		});

		// System Contact Label
		Label sysContactLabel = new Label(this, SWT.READ_ONLY);
		sysContactLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		sysContactLabel.setText(Messages.snmpSystemContactLabel + ':');

		// System Contact Text
		this.sysContactText = new Text(this, SWT.BORDER);
		this.sysContactText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		this.sysContactText.setEnabled(this.snmpEnabled);
		this.sysContactText.setText(this.sysContact != null ? this.sysContact : BLANK);

		// System Location Label
		Label sysLocationLabel = new Label(this, SWT.READ_ONLY);
		sysLocationLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		sysLocationLabel.setText(Messages.snmpSystemLocationLabel + ':');

		// System Location Text
		this.sysLocationText = new Text(this, SWT.BORDER);
		this.sysLocationText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		this.sysLocationText.setEnabled(this.snmpEnabled);
		this.sysLocationText.setText(this.sysLocation != null ? this.sysLocation : BLANK);

		WidgetUtils.addTabHighlighting(parent);
	}

	/**
	 * Only the two community fields and the port are required; an empty system contact or location
	 * never raises this error.
	 */
	private void validateBlankFields() {
		if (this.readPasswordText.getText().isEmpty() || this.writePasswordText.getText().isEmpty() || this.portText.getText().isEmpty()) {
			this.errorList.addError(FIELD_BLANK_ERROR, Messages.snmpBlankFieldError);
		} else {
			this.errorList.removeError(FIELD_BLANK_ERROR);
		}
	}

	/**
	 * Empty or non-numeric text fails parsing and gets the same error as an out-of-range port.
	 * Example: "70000" is above 65535 and is rejected, while "1161" passes and clears the error.
	 */
	private void validatePort(String portText) {
		try {
			int port = Integer.parseInt(portText);
			// Besides the 1 to 65535 range, a fixed list of individual port numbers is also
			// refused.
			if (port < 1 || port > 65535 || 
					(port == 20) ||
					(port == 21) ||
					(port == 22) ||
					(port == 23) ||
					(port == 25) ||
					(port == 80) ||
					(port == 123) ||
					(port == 162) ||
					(port == 389) ||
					(port == 443)) {
				this.errorList.addError(INVALID_SNMP_PORT_ERROR, Messages.snmpInvalidPortErrorShort);
			} else {
				this.errorList.removeError(INVALID_SNMP_PORT_ERROR);
			}
		} catch (NumberFormatException nfe) {
			this.errorList.addError(INVALID_SNMP_PORT_ERROR, Messages.snmpInvalidPortErrorShort);
		}
	}

	/**
	 * Reads the service once at construction; the values become both the initial widget contents
	 * and the baseline for hasChanged.
	 */
	private void getSNMPSettings() {
		IServerAccessService serverAccessService = PlatformUI.getWorkbench().getService(IServerAccessService.class);
		SNMPSettings configuration = serverAccessService.getSNMPSettings();

		this.snmpEnabled = configuration.isEnabled();
		this.port = configuration.getPort();
		this.readPassword = configuration.getReadPassword();
		this.writePassword = configuration.getWritePassword();
		this.sysContact = configuration.getSysContact();
		this.sysLocation = configuration.getSysLocation();
	}

	/**
	 * When SNMP was off at load and the checkbox is still off, text differences are ignored and
	 * nothing counts as changed.
	 */
	public boolean hasChanged() {
		if (this.snmpEnabled || this.isEnabledButton.getSelection()) {

			// The port is compared through the same zero-to-empty formatting the text box uses, so
			// a saved port of 0 matches an empty box; null strings compare as empty for the same
			// reason.
			if ((this.snmpEnabled == this.isEnabledButton.getSelection()) &&
					((this.port != 0 ? this.port + BLANK : BLANK).equals(this.portText.getText())) &&
					(Objects.toString(this.readPassword, BLANK).equals(this.readPasswordText.getText())) &&
					(Objects.toString(this.writePassword, BLANK).equals(this.writePasswordText.getText())) &&
					(Objects.toString(this.sysContact, BLANK).equals(this.sysContactText.getText())) &&
					(Objects.toString(this.sysLocation, BLANK).equals(this.sysLocationText.getText()))) {
				return false;
			} else {
				return true;
			}
		} else {
			return false;
		}
	}

	/**
	 * The port text must hold an integer: Integer.parseInt throws NumberFormatException on empty
	 * or non-numeric text, so callers should only call this when the error list is clear.
	 * Afterwards hasChanged returns false until the user edits again.
	 */
	public void updateSettings() {
		this.snmpEnabled = this.isEnabledButton.getSelection();
		this.port = Integer.parseInt(this.portText.getText());
		this.readPassword = this.readPasswordText.getText();
		this.writePassword = this.writePasswordText.getText();
		this.sysContact = this.sysContactText.getText();
		this.sysLocation = this.sysLocationText.getText();
	}

	public boolean isSnmpEnabled() {
		return this.snmpEnabled;
	}

	public int getPort() {
		return this.port;
	}

	public String getReadPassword() {
		return this.readPassword;
	}

	public String getWritePassword() {
		return this.writePassword;
	}

	public String getSysContact() {
		return this.sysContact;
	}

	public String getSysLocation() {
		return this.sysLocation;
	}

}
