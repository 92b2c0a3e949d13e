/*
 * Asks for a new backup password twice in a title-area dialog and hands it to the server backup
 * service when OK is pressed. OK starts disabled, and each change in either field reruns
 * validation. A blank password is reported before a mismatch, and OK is enabled only when both
 * fields hold the same non-blank text.
 */
package com.obmenix.isxc.settings.dialogs;

import com.obmenix.isxc.settings.Messages;
import com.obmenix.isxc.settings.model.backuprestore.IServerBackupService;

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
 * Sets the password that the server encrypts its backups with: the password
 * and its confirmation must be the same and not blank.
 */
public class ChangeBackupPasswordDialog extends TitleAreaDialog {

	private Text passwordText;
	private Text confirmText;

	public ChangeBackupPasswordDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.changeBackupPasswordDialogTitle);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		setTitle(Messages.changeBackupPasswordDialogTitle);
		setMessage(Messages.changeBackupPasswordDialogMessage);
		Composite area = (Composite) super.createDialogArea(parent);
		Composite fields = new Composite(area, SWT.NONE);
		fields.setLayout(new GridLayout(2, false));
		fields.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// Both fields come from the same builder and so both rerun validation on change. Editing
		// the confirmation alone can clear a mismatch.
		passwordText = addPasswordText(fields, Messages.changeBackupPasswordTextLabel);
		confirmText = addPasswordText(fields, Messages.changeBackupPasswordConfirmTextLabel);
		return area;
	}

	private Text addPasswordText(Composite parent, String label) {
		new Label(parent, SWT.NONE).setText(label);
		Text text = new Text(parent, SWT.BORDER | SWT.PASSWORD);
		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		text.addModifyListener(e -> validate());
		return text;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		// Starts disabled because both fields open empty. validate runs only from the modify
		// listeners, which fire after this point once the user types.
		getButton(IDialogConstants.OK_ID).setEnabled(false);
	}

	/** Shows the first error of the fields; OK only when there is none. */
	private void validate() {
		String error = null;
		// Blank is judged on trimmed text, but the comparison below and the saved password use the
		// raw text, so "abc " and "abc" do not match.
		if (passwordText.getText().trim().isEmpty()) {
			error = Messages.passwordCannotBeBlank;
		} else if (!passwordText.getText().equals(confirmText.getText())) {
			error = Messages.passwordsDontMatchError;
		}
		setErrorMessage(error);
		getButton(IDialogConstants.OK_ID).setEnabled(error == null);
	}

	@Override
	protected void okPressed() {
		// The untrimmed text is sent before super.okPressed closes the dialog.
		PlatformUI.getWorkbench().getService(IServerBackupService.class).setBackupPassword(passwordText.getText());
		super.okPressed();
	}
}
