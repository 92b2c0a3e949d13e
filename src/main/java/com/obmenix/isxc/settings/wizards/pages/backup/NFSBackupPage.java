/*
 * Collects NFS backup settings (server, share, subdirectory, protocol, version) and a backup type
 * for the backup wizard, and lets the page complete only after the mount has been tested. The
 * constructor treats the entry as an edit when its remote resource is already an NFS config, and
 * createControl then prefills the widgets from it. Every text edit or combo selection clears
 * testResult. testMount sends a throwaway entry holding the current settings to the backup service
 * and records the outcome in testResult and in the MOUNT_FAILED error. isPageComplete combines
 * non-empty fields, an empty error list and testResult, and pushes the outcome into the wizard's
 * finished flag.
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
import com.netbotz.model.remoteresource.NfsProtocol;
import com.netbotz.model.remoteresource.NfsRemoteResourceConfig;
import com.netbotz.model.remoteresource.NfsVersion;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class NFSBackupPage extends ErrorMessagingWizardPage {

	/**
	 * Serves both as the page name given to the superclass and as the visible title.
	 */
	public static final String NAME = Messages.backupNFSBackupSettingsTitle;

	/**
	 * Default schedule as: Every Friday at 1AM.
	 */
	public static final String DEFAULT_CRON_SCHEDULE = "0 0 1 ? * 6";
	public static final String BLANK = "";

	/**
	 * Error code for when a backup fails to mount.
	 */
	public static final String MOUNT_FAILED = "mountFailed";

	private final BackupEntry backupEntry;
	/**
	 * Set once in the constructor; it decides the prefilling, the initial state of the test button
	 * and whether Back is available.
	 */
	private boolean isNewBackup;

	private Text hostNameText;
	private Text shareText;
	private Text subDirectoryText;
	private Combo backupTypesCombo;
	private Combo protocolCombo;
	private Combo versionCombo;
	/**
	 * Maps each version string shown in versionCombo back to its enum constant, so
	 * getRemoteResourceConfig can turn the selected text into an NfsVersion.
	 */
	private final HashMap<String, NfsVersion> nfsVersionMap = new HashMap<>();
	private Button testButton;

	/**
	 * Only set when editing; for a new backup it stays null and the returned config gets no id.
	 */
	private String configId;
	/**
	 * True after a passed test, or from the start when editing a stored configuration; any field
	 * change sets it back to false.
	 */
	private boolean testResult;

	/**
	 * Create the page.
	 */
	public NFSBackupPage(final BackupEntry backupEntry) {
		super(NAME);
		setTitle(NAME);
		setDescription(Messages.backupBackupSettingsDescription);
		this.backupEntry = backupEntry;

		// New or edit backup?
		if (backupEntry.getRemoteResource() instanceof NfsRemoteResourceConfig) {
			this.isNewBackup = false;
			configId = backupEntry.getRemoteResourceId();
		} else {
			this.isNewBackup = true;
		}

		// Initialize nfs version map
		for (NfsVersion nv : NfsVersion.values()) {
			nfsVersionMap.put(nv.getVersionString(), nv);
		}
	}

	/**
	 * Create contents of the wizard.
	 *
	 * @param parent the parent composite
	 */
	@Override
	public void createControl(final Composite parent) {

		// An edited entry starts from a configuration that already exists, so the wizard is marked
		// finished and the test counts as passed until a field changes.
		if (!isNewBackup) {
			((CreateBackupWizard) getWizard()).setFinished(true);
			testResult = true;
		}

		final Composite pageArea = new Composite(parent, SWT.NONE);
		final GridLayout gridLayout = new GridLayout();
		pageArea.setLayout(gridLayout);

		final Group settingsGroup = new Group(pageArea, SWT.NONE);
		settingsGroup.setLayout(new GridLayout(2, false));
		settingsGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		settingsGroup.setText(Messages.repoTypeNFS);

		final Label hostNameLabel = new Label(settingsGroup, SWT.READ_ONLY);
		hostNameLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		hostNameLabel.setText(Messages.repoServerLabel + ':');

		hostNameText = new Text(settingsGroup, SWT.BORDER);
		hostNameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		if (!isNewBackup) {
			hostNameText.setText(backupEntry.getRemoteResource().getServer());
		}

		// The prefill above runs before this listener is attached, so it does not fire while
		// testButton is still null.
		hostNameText.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(final ModifyEvent e) {
				testResult = false;
				WizardPageTextValidators.verifyNotBlankText(hostNameText, NFSBackupPage.this, "blankHostText", Messages.repoServerLabel);
				// The test button is enabled only while both host and share are non-empty.
				testButton.setEnabled(isTestReady());
				getWizard().getContainer().updateButtons();
			}
		});

		final Label shareLabel = new Label(settingsGroup, SWT.READ_ONLY);
		shareLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		shareLabel.setText(Messages.repoShareLabel + ':');

		shareText = new Text(settingsGroup, SWT.BORDER);
		shareText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		if (!isNewBackup) {
			shareText.setText(((NfsRemoteResourceConfig) backupEntry.getRemoteResource()).getShare());
		}

		shareText.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(final ModifyEvent e) {
				testResult = false;
				WizardPageTextValidators.verifyNotBlankText(shareText, NFSBackupPage.this, "blankShareText", Messages.repoShareLabel);
				// The share is checked for blanks and also for spaces.
				WizardPageTextValidators.verifyNoSpaceInShare(shareText, NFSBackupPage.this);
				testButton.setEnabled(isTestReady());
				getWizard().getContainer().updateButtons();
			}
		});

		final Label subDirectoryLabel = new Label(settingsGroup, SWT.READ_ONLY);
		subDirectoryLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		subDirectoryLabel.setText(Messages.repoSubdirectoryLabel + ':');

		subDirectoryText = new Text(settingsGroup, SWT.BORDER);
		subDirectoryText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		if (!isNewBackup) {
			subDirectoryText.setText(((NfsRemoteResourceConfig) backupEntry.getRemoteResource()).getDirectory());
		}

		subDirectoryText.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(final ModifyEvent e) {
				testResult = false;
				// The subdirectory is optional: only spaces are rejected, and it does not affect
				// whether the test button is enabled.
				WizardPageTextValidators.verifyNoSpaceInDirectory(subDirectoryText, NFSBackupPage.this);
				getWizard().getContainer().updateButtons();
			}
		});

		final Label protocolLabel = new Label(settingsGroup, SWT.READ_ONLY);
		protocolLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		protocolLabel.setText(Messages.repoNFSProtocolLabel + ':');

		protocolCombo = new Combo(settingsGroup, SWT.DROP_DOWN | SWT.READ_ONLY);
		protocolCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		for (NfsProtocol np : NfsProtocol.values()) {
			protocolCombo.add(np.toString());
		}
		// New backups default to UDP; edits select the stored protocol.
		protocolCombo.setText(isNewBackup ? NfsProtocol.UDP.toString() : ((NfsRemoteResourceConfig) backupEntry.getRemoteResource()).getProtocol().toString());

		final Label versonLabel = new Label(settingsGroup, SWT.READ_ONLY);
		versonLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		versonLabel.setText(Messages.repoNFSVersionLabel + ':');

		versionCombo = new Combo(settingsGroup, SWT.DROP_DOWN | SWT.READ_ONLY);
		versionCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		for (NfsVersion nv : NfsVersion.values()) {
			versionCombo.add(nv.getVersionString());
		}
		// New backups default to V3; edits select the stored version.
		versionCombo.setText(isNewBackup ? NfsVersion.V3.getVersionString() : ((NfsRemoteResourceConfig) backupEntry.getRemoteResource()).getVersion().getVersionString());

		// another protocol or version has not been tested
		final Listener untestedListener = e -> {
			testResult = false;
			((CreateBackupWizard) getWizard()).setFinished(false);
			getWizard().getContainer().updateButtons();
		};
		protocolCombo.addListener(SWT.Selection, untestedListener);
		versionCombo.addListener(SWT.Selection, untestedListener);

		final Label backupTypeLabel = new Label(settingsGroup, SWT.READ_ONLY);
		backupTypeLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		backupTypeLabel.setText(Messages.backupTypeLabel + ':');

		backupTypesCombo = new Combo(settingsGroup, SWT.DROP_DOWN | SWT.READ_ONLY);
		backupTypesCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		backupTypesCombo.add(BackupRestoreUtilities.convertBackupTypeToText(BackupType.FULL));
		backupTypesCombo.add(BackupRestoreUtilities.convertBackupTypeToText(BackupType.SYNCHRONIZED));
		backupTypesCombo.add(BackupRestoreUtilities.convertBackupTypeToText(BackupType.CONFIGURATION));
		backupTypesCombo.setText(isNewBackup ? BackupRestoreUtilities.convertBackupTypeToText(BackupType.FULL) : BackupRestoreUtilities.convertBackupTypeToText(backupEntry.getBackupType()));

		final Label testMessage = new Label(pageArea, SWT.NONE);
		testMessage.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
		testMessage.setText(Messages.backupTestButtonMessage);

		testButton = new Button(pageArea, SWT.PUSH);
		testButton.setLayoutData(new GridData(SWT.CENTER, SWT.TOP, false, false));
		testButton.setText(Messages.backupTestButtonLabel);
		// Disabled for a new backup until the host and share listeners see both fields filled.
		testButton.setEnabled(!isNewBackup);
		testButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetDefaultSelected(final SelectionEvent e) {
			}

			@Override
			public void widgetSelected(final SelectionEvent e) {
				// Only a real selection runs the test; widgetDefaultSelected does nothing.
				testMount();
			}
		});

		setControl(pageArea);
		WidgetUtils.addTabHighlighting(parent);
	}

	/**
	 * Returns true iff the host name and share fields are non-empty to allow for a backup test.
	 *
	 * @return A boolean representing the readiness for a backup test.
	 */
	private boolean isTestReady() {
		// Uses isEmpty, so whitespace-only input passes here; blank text is caught separately by
		// the validators, which add errors.
		if (hostNameText.getText().isEmpty() || shareText.getText().isEmpty()) {
			return false;
		}
		return true;
	}

	/**
	 * Performs a test of the current configuration.
	 */
	private void testMount() {
		// The test entry gets the current widget values, not the stored entry's remote resource.
		final BackupEntry testEntry = getTestBackupEntry();
		testEntry.setRemoteResource(getRemoteResourceConfig());
		final IServerBackupService backupService = PlatformUI.getWorkbench().getService(IServerBackupService.class);
		final ProgressMonitorDialog progressDialog = new ProgressMonitorDialog(getShell());
		final IRunnableWithProgress runnable = new IRunnableWithProgress() {
			@Override
			public void run(final IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				// Runs on the dialog's worker thread because run is called with fork true; the
				// field is read only after run returns.
				testResult = backupService.testBackup(testEntry);
			}
		};

		try {
			// Blocks until the runnable ends and is cancelable. An exception from the service or
			// an interruption is rethrown as an unchecked RuntimeException, and the result dialogs
			// are then skipped.
			progressDialog.run(true, true, runnable);
		} catch (InvocationTargetException e1) {
			throw new RuntimeException(e1);
		} catch (InterruptedException e3) {
			throw new RuntimeException(e3);
		}

		if (testResult) {
			MessageDialog.openInformation(Display.getDefault().getActiveShell(), Messages.backupTestResultsDialogTitle, Messages.backupTestSuccessMessage);
			getErrorList().removeError(MOUNT_FAILED);
			((CreateBackupWizard) getWizard()).setFinished(true);
			getWizard().getContainer().updateButtons();
		} else {
			MessageDialog.openWarning(Display.getDefault().getActiveShell(), Messages.backupTestResultsDialogTitle, Messages.backupTestFailureMessage);
			getErrorList().addError(MOUNT_FAILED, Messages.backupTestFailureMessageShort);
		}
	}

	/**
	 * Returns a BackupEntry to test the current configuration.
	 *
	 * @return New BackupEntry for testing mount.
	 */
	private BackupEntry getTestBackupEntry() {
		final BackupEntry entry = new BackupEntry();
		// A disabled entry with a marker type and the default schedule; testMount attaches the NFS
		// config afterwards.
		entry.setBackupType("mounttest");
		entry.setBackupMountType(BackupMountType.NFS.name());
		entry.setEnabled(false);
		entry.setCron(DEFAULT_CRON_SCHEDULE);

		return entry;
	}

	/**
	 * Collect NFS repository settings into NfsRemoteResourceConfig.
	 *
	 * @return A NfsRemoteResourceConfig object.
	 */
	public NfsRemoteResourceConfig getRemoteResourceConfig() {
		final NfsRemoteResourceConfig config = new NfsRemoteResourceConfig();
		if (configId != null) {
			config.setId(configId);
		}
		config.setServer(hostNameText.getText());
		config.setShare(shareText.getText());
		config.setDirectory(subDirectoryText.getText());
		config.setProtocol(NfsProtocol.valueOf(protocolCombo.getText()));
		// versionCombo is read-only, so its text is always one of the version strings put into the
		// map in the constructor.
		config.setVersion(nfsVersionMap.get(versionCombo.getText()));
		return config;
	}

	/**
	 * Returns the backup type.
	 *
	 * @return The name of the selected backup type, FULL if none matches.
	 */
	public String getBackupType() {
		// Compares the combo's display text with the text of each type and returns the enum name.
		// For example, the synchronized label yields "SYNCHRONIZED", and unmatched text falls back
		// to "FULL".
		if (backupTypesCombo.getText().equals(BackupRestoreUtilities.convertBackupTypeToText(BackupType.FULL))) {
			return BackupType.FULL.name();
		} else if (backupTypesCombo.getText().equals(BackupRestoreUtilities.convertBackupTypeToText(BackupType.SYNCHRONIZED))) {
			return BackupType.SYNCHRONIZED.name();
		} else if (backupTypesCombo.getText().equals(BackupRestoreUtilities.convertBackupTypeToText(BackupType.CONFIGURATION))) {
			return BackupType.CONFIGURATION.name();
		} else {
			return BackupType.FULL.name();
		}

	}

	/**
	 * Clear the current settings.
	 */
	public void clearSettings() {
		// Setting the text fires the modify listeners, which reset testResult and may add
		// blank-field errors; clearing the error list afterwards removes those errors, so the
		// order matters.
		hostNameText.setText(BLANK);
		shareText.setText(BLANK);
		subDirectoryText.setText(BLANK);
		// Programmatic setText on a combo fires no Selection event, so untestedListener is not
		// triggered here.
		versionCombo.setText(NfsVersion.V3.getVersionString());
		protocolCombo.setText(NfsProtocol.UDP.toString());
		backupTypesCombo.setText(BackupRestoreUtilities.convertBackupTypeToText(BackupType.FULL));
		getErrorList().clear();
		((CreateBackupWizard) getWizard()).setFinished(false);
	}

	/**
	 * Returns true iff the settings are valid and successfully tested.
	 */
	@Override
	public boolean isPageComplete() {
		// Each call also updates the wizard's finished flag, so the wizard's state follows
		// whatever this check last returned.
		if (isTestReady() && getErrorList().getErrors().isEmpty() && testResult) {
			if (getErrorList().getErrors().isEmpty()) {
				((CreateBackupWizard) getWizard()).setFinished(true);
				return true;
			}
			return true;
		}
		((CreateBackupWizard) getWizard()).setFinished(false);
		return false;
	}

	public IWizardPage getNextPage() {
		// Always moves on to the schedule page, whatever type or settings were chosen.
		return getWizard().getPage(BackupSchedulePage.NAME);
	}

	@Override
	public IWizardPage getPreviousPage() {
		// Returning null when editing disables Back, so the user cannot leave this NFS page for an
		// earlier page.
		return isNewBackup ? super.getPreviousPage() : null;
	}

	/**
	 * Set the initial focus on the host name text.
	 */
	public void setInitialFocus() {
		// Focuses the first field, the server host name.
		hostNameText.setFocus();
	}
}
