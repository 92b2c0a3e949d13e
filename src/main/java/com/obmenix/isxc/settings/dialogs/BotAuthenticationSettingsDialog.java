/*
 * Edits one credentials entry in a title-area dialog with four text fields. Every change reruns
 * validation, which shows the first problem as the error message and enables OK only when there is
 * none. Validation checks the required fields, the host range syntax, that both passwords match,
 * and that no other entry in the given list has the same range. On OK, the trimmed host range and
 * user name, with the password as typed, go to the device settings service in place of the
 * original entry or as a new one.
 */
package com.obmenix.isxc.settings.dialogs;

import com.obmenix.isxc.settings.Messages;
import com.obmenix.isxc.settings.model.device.BotAuthenticationSettings;
import com.obmenix.isxc.settings.model.device.IDeviceSettingsService;

import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * Adds or edits one entry of NetBotz appliance credentials, and saves it on
 * the server when OK is pressed.
 */
public class BotAuthenticationSettingsDialog extends TitleAreaDialog {

	/**
	 * Null when adding. It is compared by identity with the list entries, so the entry being
	 * edited does not count as its own duplicate.
	 */
	private final BotAuthenticationSettings original;
	private final List<BotAuthenticationSettings> current;

	private Text hostRangeText;
	private Text usernameText;
	private Text passwordText;
	private Text verifyText;

	/**
	 * @param original the entry to edit, null to add one
	 * @param current the entries the server has, which the host range may not repeat
	 */
	public BotAuthenticationSettingsDialog(Shell parentShell, BotAuthenticationSettings original,
			List<BotAuthenticationSettings> current) {
		super(parentShell);
		this.original = original;
		this.current = current;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.editSettingsTitle);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		setTitle(Messages.editSettingsTitle);
		setMessage(Messages.editSettingsDesc);
		Composite area = (Composite) super.createDialogArea(parent);
		Composite comp = new Composite(area, SWT.NONE);
		comp.setLayout(new GridLayout(2, false));
		comp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		hostRangeText = createText(comp, Messages.hostRangeTitle, SWT.NONE);
		usernameText = createText(comp, Messages.usernameTitle, SWT.NONE);
		passwordText = createText(comp, Messages.passwordTitle, SWT.PASSWORD);
		verifyText = createText(comp, Messages.verifyPassTitle, SWT.PASSWORD);
		// These setText calls fire the modify listeners before the buttons exist, which is why
		// validate returns early when there is no OK button.
		if (original != null) {
			hostRangeText.setText(original.getHostRange());
			usernameText.setText(original.getUsername());
			passwordText.setText(original.getPassword());
			verifyText.setText(original.getPassword());
		}
		return area;
	}

	private Text createText(Composite parent, String label, int style) {
		new Label(parent, SWT.NONE).setText(label);
		Text text = new Text(parent, SWT.BORDER | style);
		GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
		data.widthHint = 250;
		text.setLayoutData(data);
		text.addModifyListener(e -> validate());
		return text;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		// Runs the first real check once OK exists, so an empty add dialog opens with OK disabled
		// and the required-fields error shown.
		validate();
	}

	private void validate() {
		Control okButton = getButton(IDialogConstants.OK_ID);
		if (okButton == null) {
			return;
		}
		String error = findError();
		setErrorMessage(error);
		okButton.setEnabled(error == null);
	}

	private String findError() {
		String hostRange = hostRangeText.getText().trim();
		// The password is not trimmed, so a password made only of spaces counts as filled in.
		if (hostRange.isEmpty() || usernameText.getText().trim().isEmpty() || passwordText.getText().isEmpty()) {
			return Messages.requiredFieldsError;
		}
		if (!isHostRange(hostRange)) {
			return Messages.badIpRangeError;
		}
		if (!passwordText.getText().equals(verifyText.getText())) {
			return Messages.passwordsDontMatchError;
		}
		for (BotAuthenticationSettings other : current) {
			// Uses identity, not equality. When editing, the original is an element of this list
			// and is skipped, while any other entry with the same trimmed range text blocks
			// saving.
			if (other != original && other.getHostRange().equals(hostRange)) {
				return Messages.settingsAlreadyExistError;
			}
		}
		return null;
	}

	/** One IPv4 address, or first-last with first not above last. */
	static boolean isHostRange(String text) {
		String[] ends = text.split("-", -1); //$NON-NLS-1$
		if (ends.length > 2) {
			return false;
		}
		long first = address(ends[0].trim());
		long last = ends.length == 2 ? address(ends[1].trim()) : first;
		return first >= 0 && last >= first;
	}

	private static long address(String text) {
		String[] parts = text.split("\\.", -1); //$NON-NLS-1$
		if (parts.length != 4) {
			return -1;
		}
		long value = 0;
		for (String part : parts) {
			// One to three digits rule out signs and keep parseInt from overflowing. "256" passes
			// the pattern but fails the bound.
			if (!part.matches("\\d{1,3}") || Integer.parseInt(part) > 255) { //$NON-NLS-1$
				return -1;
			}
			value = value * 256 + Integer.parseInt(part);
		}
		return value;
	}

	@Override
	protected void okPressed() {
		BotAuthenticationSettings settings = new BotAuthenticationSettings(hostRangeText.getText().trim(),
				usernameText.getText().trim(), passwordText.getText());
		IDeviceSettingsService service = PlatformUI.getWorkbench().getService(IDeviceSettingsService.class);
		// Saves before the dialog closes. The dialog keeps no result, so callers see the change
		// only by reloading from the service.
		service.saveBotAuthenticationSettings(original, settings);
		super.okPressed();
	}
}
