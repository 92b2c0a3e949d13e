/*
 * Collects the settings of a Windows (SMB) share for a backup and proves them with a server-side
 * mount test before the wizard may finish. Every edit runs changed, which forgets the last test
 * result and clears the wizard's finished flag. The page is complete only when host and share are
 * filled in, the error list is empty and the most recent test succeeded. testMount builds a
 * throwaway MOUNT_TEST entry from the current fields and stores the server's answer in testResult.
 * When an existing SMB backup is edited, the page starts out as already tested and offers no
 * previous page.
 */
package com.obmenix.isxc.settings.wizards.pages.backup;

import com.obmenix.isxc.settings.Messages;
import com.obmenix.isxc.settings.model.backuprestore.IServerBackupService;
import com.obmenix.isxc.settings.propertyPages.server.utils.BackupRestoreUtilities;
import com.obmenix.isxc.settings.wizards.CreateBackupWizard;
import com.obmenix.isxc.settings.wizards.pages.utils.WizardPageTextValidators;
import com.obmenix.isxc.widgetutils.ErrorMessagingWizardPage;
import com.obmenix.isxc.widgetutils.WidgetUtils;
import com.netbotz.model.backup.BackupEntry;
import com.netbotz.model.backup.BackupEntry.BackupMountType;
import com.netbotz.model.backup.BackupEntry.BackupType;
import com.netbotz.model.remoteresource.SmbRemoteResourceConfig;
import com.netbotz.model.remoteresource.SmbSecurityMode;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * Settings of a backup to a Windows (SMB) share: the sibling of NFSBackupPage
 * with the share's user, password, domain and security mode.
 */
public class WindowsBackupPage extends ErrorMessagingWizardPage {

	/**
	 * Serves as both the page name and the title; other pages find this one through the wizard by
	 * this name.
	 */
	public static final String NAME = Messages.backupWindowsBackupSettingsTitle;

	public static final String BLANK = "";

	private final BackupEntry backupEntry;
	private final boolean isNewBackup;

	private Text hostNameText;
	private Text shareText;
	private Text subDirectoryText;
	private Text usernameText;
	private Text passwordText;
	private Text verifyPasswordText;
	private Text domainText;
	private Combo securityCombo;
	private Combo backupTypesCombo;
	private Button testButton;

	private String configId;
	private boolean testResult;

	public WindowsBackupPage(final BackupEntry backupEntry) {
		super(NAME);
		setTitle(NAME);
		setDescription(Messages.backupBackupSettingsDescription);
		this.backupEntry = backupEntry;
		// A backup whose resource is not SMB, including one with no resource at all, is treated as
		// new, because instanceof is false for null.
		this.isNewBackup = !(backupEntry.getRemoteResource() instanceof SmbRemoteResourceConfig);
		if (!isNewBackup) {
			// The existing resource id is carried into getRemoteResourceConfig; for a new backup
			// it stays null.
			configId = backupEntry.getRemoteResourceId();
		}
	}

	@Override
	public void createControl(final Composite parent) {
		// An existing backup starts out tested and finishable, and it stays that way until a field
		// changes.
		if (!isNewBackup) {
			((CreateBackupWizard) getWizard()).setFinished(true);
			testResult = true;
		}
		// The cast holds because isNewBackup is false only when the resource is an
		// SmbRemoteResourceConfig.
		final SmbRemoteResourceConfig config = isNewBackup ? new SmbRemoteResourceConfig() : (SmbRemoteResourceConfig) backupEntry.getRemoteResource();

		final Composite pageArea = new Composite(parent, SWT.NONE);
		pageArea.setLayout(new GridLayout());

		final Group settingsGroup = new Group(pageArea, SWT.NONE);
		settingsGroup.setLayout(new GridLayout(2, false));
		settingsGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		settingsGroup.setText(Messages.repoTypeWindows);

		hostNameText = addText(settingsGroup, Messages.repoServerLabel, config.getServer(), SWT.BORDER);
		// The listener is added after the initial text is set, so filling in the field does not
		// invalidate the starting test state.
		hostNameText.addModifyListener(e -> changed(hostNameText, "blankHostText", Messages.repoServerLabel));
		shareText = addText(settingsGroup, Messages.repoShareLabel, config.getShare(), SWT.BORDER);
		shareText.addModifyListener(e -> {
			WizardPageTextValidators.verifyNoSpaceInShare(shareText, this);
			changed(shareText, "blankShareText", Messages.repoShareLabel);
		});
		subDirectoryText = addText(settingsGroup, Messages.repoSubdirectoryLabel, config.getDirectory(), SWT.BORDER);
		subDirectoryText.addModifyListener(e -> {
			WizardPageTextValidators.verifyNoSpaceInDirectory(subDirectoryText, this);
			changed(null, null, null);
		});
		usernameText = addText(settingsGroup, Messages.usernameColumnLabel, config.getUserName(), SWT.BORDER);
		usernameText.addModifyListener(e -> changed(usernameText, "blankUsernameText", Messages.usernameColumnLabel));
		passwordText = addText(settingsGroup, Messages.passwordColumnLabel, config.getPassword(), SWT.BORDER | SWT.PASSWORD);
		passwordText.addModifyListener(e -> {
			// The lambda reads verifyPasswordText when it fires, and by then the field has been
			// assigned further down.
			WizardPageTextValidators.verifyPasswordText(passwordText, verifyPasswordText, this);
			changed(passwordText, "blankPasswordText", Messages.passwordColumnLabel);
		});
		verifyPasswordText = addText(settingsGroup, Messages.verifyPasswordLabel, config.getPassword(), SWT.BORDER | SWT.PASSWORD);
		verifyPasswordText.addModifyListener(e -> {
			WizardPageTextValidators.verifyPasswordText(passwordText, verifyPasswordText, this);
			changed(null, null, null);
		});
		domainText = addText(settingsGroup, Messages.repoDomanLabel, config.getDomain(), SWT.BORDER);
		domainText.addModifyListener(e -> changed(domainText, "blankDomainText", Messages.repoDomanLabel));

		new Label(settingsGroup, SWT.READ_ONLY).setText(Messages.repoSMBSecurityLabel + ':');
		securityCombo = new Combo(settingsGroup, SWT.DROP_DOWN | SWT.READ_ONLY);
		securityCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		for (SmbSecurityMode sm : SmbSecurityMode.values()) {
			securityCombo.add(sm.toString());
		}
		securityCombo.setText(config.getSecurity().toString());
		securityCombo.addListener(SWT.Selection, e -> changed(null, null, null));

		new Label(settingsGroup, SWT.READ_ONLY).setText(Messages.backupTypeLabel + ':');
		backupTypesCombo = new Combo(settingsGroup, SWT.DROP_DOWN | SWT.READ_ONLY);
		backupTypesCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		backupTypesCombo.add(BackupRestoreUtilities.convertBackupTypeToText(BackupType.FULL));
		backupTypesCombo.add(BackupRestoreUtilities.convertBackupTypeToText(BackupType.SYNCHRONIZED));
		backupTypesCombo.add(BackupRestoreUtilities.convertBackupTypeToText(BackupType.CONFIGURATION));
		// New backups default to FULL.
		backupTypesCombo.setText(BackupRestoreUtilities.convertBackupTypeToText(isNewBackup ? BackupType.FULL : backupEntry.getBackupType()));

		final Label testMessage = new Label(pageArea, SWT.NONE);
		testMessage.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
		testMessage.setText(Messages.backupTestButtonMessage);

		testButton = new Button(pageArea, SWT.PUSH);
		testButton.setLayoutData(new GridData(SWT.CENTER, SWT.TOP, false, false));
		testButton.setText(Messages.backupTestButtonLabel);
		// A new backup enables the button only once changed finds both host and share non-empty.
		testButton.setEnabled(!isNewBackup);
		testButton.addListener(SWT.Selection, e -> testMount());

		setControl(pageArea);
		WidgetUtils.addTabHighlighting(parent);
	}

	private static Text addText(final Composite parent, final String label, final String value, final int style) {
		new Label(parent, SWT.READ_ONLY).setText(label + ':');
		final Text text = new Text(parent, style);
		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		text.setText(value == null ? BLANK : value);
		return text;
	}

	/**
	 * A field changed: the last test no longer holds; checks the field when a key is given.
	 */
	private void changed(final Text text, final String key, final String label) {
		// Any edit makes the last test stale, so Finish is withdrawn until a new test passes;
		// updateButtons then asks isPageComplete again.
		testResult = false;
		((CreateBackupWizard) getWizard()).setFinished(false);
		if (text != null) {
			WizardPageTextValidators.verifyNotBlankText(text, this, key, label);
		}
		testButton.setEnabled(isTestReady());
		getWizard().getContainer().updateButtons();
	}

	private boolean isTestReady() {
		// Checks raw, untrimmed text, so a host made only of spaces counts as filled in.
		return !hostNameText.getText().isEmpty() && !shareText.getText().isEmpty();
	}

	/**
	 * Asks the server to mount the share with the current settings.
	 */
	private void testMount() {
		// The probe is a separate, disabled entry built from the current fields, so the
		// backupEntry being edited is left unchanged.
		final BackupEntry testEntry = new BackupEntry();
		testEntry.setBackupType(BackupType.MOUNT_TEST.name());
		testEntry.setBackupMountType(BackupMountType.SMB.name());
		testEntry.setEnabled(false);
		testEntry.setCron(CreateBackupWizard.DEFAULT_CRON_SCHEDULE);
		testEntry.setRemoteResource(getRemoteResourceConfig());
		final IServerBackupService backupService = PlatformUI.getWorkbench().getService(IServerBackupService.class);
		try {
			// Runs forked and cancelable inside a modal dialog; testResult is assigned on the
			// worker thread and read only after run returns. Failures are rethrown unchecked.
			new ProgressMonitorDialog(getShell()).run(true, true, monitor -> testResult = backupService.testBackup(testEntry));
		} catch (InvocationTargetException | InterruptedException e) {
			throw new RuntimeException(e);
		}

		if (testResult) {
			MessageDialog.openInformation(Display.getDefault().getActiveShell(), Messages.backupTestResultsDialogTitle, Messages.backupTestSuccessMessage);
			// Uses NFSBackupPage's key, so both pages share one mount-failure error entry.
			getErrorList().removeError(NFSBackupPage.MOUNT_FAILED);
			((CreateBackupWizard) getWizard()).setFinished(true);
			getWizard().getContainer().updateButtons();
		} else {
			MessageDialog.openWarning(Display.getDefault().getActiveShell(), Messages.backupTestResultsDialogTitle, Messages.backupTestFailureMessage);
			// The recorded error keeps the error list non-empty, so isPageComplete stays false
			// until a later test succeeds.
			getErrorList().addError(NFSBackupPage.MOUNT_FAILED, Messages.backupTestFailureMessageShort);
		}
	}

	/**
	 * Collects the share's settings.
	 */
	public SmbRemoteResourceConfig getRemoteResourceConfig() {
		final SmbRemoteResourceConfig config = new SmbRemoteResourceConfig();
		config.setId(configId);
		config.setServer(hostNameText.getText());
		config.setShare(shareText.getText());
		config.setDirectory(subDirectoryText.getText());
		config.setUserName(usernameText.getText());
		config.setPassword(passwordText.getText());
		config.setDomain(domainText.getText());
		// This works only while each SmbSecurityMode's toString upper-cases to its constant name;
		// otherwise valueOf throws IllegalArgumentException.
		config.setSecurity(SmbSecurityMode.valueOf(securityCombo.getText().toUpperCase()));
		return config;
	}

	/**
	 * @return The name of the selected backup type, FULL if none matches.
	 */
	public String getBackupType() {
		// Only SYNCHRONIZED and CONFIGURATION are matched; the text shown for CONFIGURATION
		// returns "CONFIGURATION", and anything else, FULL included, falls through to FULL.
		for (BackupType type : new BackupType[] { BackupType.SYNCHRONIZED, BackupType.CONFIGURATION }) {
			if (backupTypesCombo.getText().equals(BackupRestoreUtilities.convertBackupTypeToText(type))) {
				return type.name();
			}
		}
		return BackupType.FULL.name();
	}

	public void clearSettings() {
		// Blanking the fields can fire their modify listeners and record blank-field errors; the
		// error list is cleared afterwards, so those errors do not remain.
		for (Text text : new Text[] { hostNameText, shareText, subDirectoryText, usernameText, passwordText, verifyPasswordText, domainText }) {
			text.setText(BLANK);
		}
		securityCombo.setText(SmbSecurityMode.NTLMV2.toString());
		backupTypesCombo.setText(BackupRestoreUtilities.convertBackupTypeToText(BackupType.FULL));
		getErrorList().clear();
		((CreateBackupWizard) getWizard()).setFinished(false);
	}

	/**
	 * Returns true iff the settings are valid and successfully tested.
	 */
	@Override
	public boolean isPageComplete() {
		// Besides answering the question, this pushes the result into the wizard's finished flag,
		// so each updateButtons call keeps Finish in step.
		final boolean complete = isTestReady() && getErrorList().getErrors().isEmpty() && testResult;
		((CreateBackupWizard) getWizard()).setFinished(complete);
		return complete;
	}

	@Override
	public IWizardPage getNextPage() {
		// Always the schedule page, looked up by its name.
		return getWizard().getPage(BackupSchedulePage.NAME);
	}

	@Override
	public IWizardPage getPreviousPage() {
		// When an existing backup is edited, there is no way back to the type choice.
		return isNewBackup ? super.getPreviousPage() : null;
	}

	@Override
	public void setInitialFocus() {
		hostNameText.setFocus();
	}
}
