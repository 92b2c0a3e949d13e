package com.obmenix.isxc.settings.wizards.pages.repositories;

import com.obmenix.isxc.settings.Messages;
import com.obmenix.isxc.settings.model.repositories.IRepositoryService;
import com.obmenix.isxc.settings.propertyPages.server.composites.repositories.RepositoriesComposite.RepositoryWizardDialog;
import com.obmenix.isxc.settings.propertyPages.server.composites.repositories.utils.RepositoryUtils;
import com.obmenix.isxc.settings.wizards.CreateRepositoryConfigWizard;
import com.obmenix.isxc.widgetutils.ErrorMessagingWizardPage;
import com.netbotz.model.remoteresource.RemoteResourceConfig;
import com.netbotz.model.repository.FileRepositoryConfig;
import com.netbotz.model.repository.RepositoryCondition;
import com.netbotz.model.repository.RepositoryInfo;
import com.netbotz.model.repository.RepositoryStatus;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * Base of the wizard pages that configure a remote repository: the subclass supplies the share's settings, this page
 * adds the Test Settings button and the file system area (maximum capacity, read-only, enabled), which is open only
 * once the settings have been tested (or when editing a repository). Finish is possible with the file system area
 * open and no error on the page.
 */
public abstract class BaseRepoConfigurationPage extends ErrorMessagingWizardPage
{
    private static final String MAX_CAP_ERROR = "maxCapError"; //$NON-NLS-1$
    private static final String DUPLICATE_NAME_ERROR = "duplicateNameError"; //$NON-NLS-1$
    private static final String SPACE_IN_SHARE_ERROR = "spaceInShareError"; //$NON-NLS-1$
    private static final String SPACE_IN_DIRECTORY_ERROR = "spaceInDirectoryError"; //$NON-NLS-1$
    private static final String TEST_FAILED_ERROR = "testFailedError"; //$NON-NLS-1$
    private static final String FREE = "free"; //$NON-NLS-1$

    /** The repository being edited, null for a new one. */
    protected FileRepositoryConfig repoConfig;

    protected boolean isNewRepoConfig;

    /** The space the repository already uses. */
    protected long usedSpace;

    protected Button testSettingsButton;

    protected Text maxCapText;

    protected Combo byteTypeCombo;

    protected Button readOnlyButton;

    protected Button enabledButton;

    private Label freeSpaceLabel;

    /**
     * @param repoConfig The configuration of the repository being modified, null for a new one.
     * @param name The name and title of the page.
     */
    protected BaseRepoConfigurationPage(FileRepositoryConfig repoConfig, String name)
    {
        super(name);
        this.repoConfig = repoConfig;
        this.isNewRepoConfig = repoConfig == null;
        // notified before the base class's observer, which updates the buttons
        getErrorList().addObserver((list, arg) -> updateFinished());
    }

    /** Creates the settings of the share. */
    protected abstract void createSettingsArea(Composite parent);

    /** Tests the current settings, through {@link #testSettings(RemoteResourceConfig)}. */
    protected abstract void pressTestButton();

    /** @return True if there is enough info to test the settings. */
    protected abstract boolean isTestReady();

    public void createControl(Composite parent)
    {
        Composite control = new Composite(parent, SWT.NONE);
        control.setLayout(new GridLayout());
        createSettingsArea(control);

        Label testMessage = new Label(control, SWT.WRAP);
        testMessage.setText(Messages.repoTestButtonMessage);
        testSettingsButton = new Button(control, SWT.PUSH);
        testSettingsButton.setText(Messages.repoTestButtonLabel);
        testSettingsButton.setEnabled(!isNewRepoConfig);
        testSettingsButton.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> pressTestButton()));

        Group fileSystemGroup = new Group(control, SWT.NONE);
        fileSystemGroup.setLayout(new GridLayout(3, false));
        fileSystemGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        fileSystemGroup.setText(Messages.repoFileSystemLabel);

        Label maxCapLabel = new Label(fileSystemGroup, SWT.READ_ONLY);
        maxCapLabel.setText(Messages.repoMaxCapLabel + ':');
        maxCapText = new Text(fileSystemGroup, SWT.BORDER);
        maxCapText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        byteTypeCombo = new Combo(fileSystemGroup, SWT.DROP_DOWN | SWT.READ_ONLY);
        byteTypeCombo.setItems(Messages.repoBytes, Messages.repoKB, Messages.repoMB, Messages.repoGB, Messages.repoTB,
                Messages.repoPB, Messages.repoEB);
        byteTypeCombo.setText(Messages.repoGB);
        freeSpaceLabel = new Label(fileSystemGroup, SWT.READ_ONLY);
        freeSpaceLabel.setLayoutData(spanAll());
        readOnlyButton = new Button(fileSystemGroup, SWT.CHECK);
        readOnlyButton.setLayoutData(spanAll());
        readOnlyButton.setText(Messages.repoReadOnlyLabel);
        enabledButton = new Button(fileSystemGroup, SWT.CHECK);
        enabledButton.setLayoutData(spanAll());
        enabledButton.setText(Messages.repoEnabledLabel);
        enabledButton.setSelection(true);

        if (!isNewRepoConfig)
        {
            String[] maxCap = RepositoryUtils.convertBytesToArray(repoConfig.getMaxCapacity());
            maxCapText.setText(maxCap[0]);
            byteTypeCombo.setText(maxCap[1]);
            readOnlyButton.setSelection(repoConfig.isReadOnly());
            enabledButton.setSelection(repoConfig.isEnabled());
        }
        maxCapText.addModifyListener(e -> verifyMaxCapacity());
        byteTypeCombo.addModifyListener(e -> verifyMaxCapacity());

        setFileSystemAreaEnabled(!isNewRepoConfig);
        setControl(control);
        updateFinished();
    }

    private static GridData spanAll()
    {
        GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
        data.horizontalSpan = 3;
        return data;
    }

    /** The maximum capacity must be a positive number of bytes, no less than the space already used. */
    private void verifyMaxCapacity()
    {
        String text = maxCapText.getText().trim();
        String error = null;
        try
        {
            long bytes = RepositoryUtils.getBytes(text, byteTypeCombo.getText());
            if (bytes <= 0)
            {
                error = Messages.repoMaxCapErrorMessage;
            }
            else if (bytes < usedSpace)
            {
                error = Messages.repoMaxCapTooSmallMessage;
            }
        }
        catch (NumberFormatException e)
        {
            error = text.isEmpty() ? Messages.repoMaxCapErrorMessage : Messages.repoMacCapNotNumberMessage;
        }
        if (error == null)
        {
            getErrorList().removeError(MAX_CAP_ERROR);
        }
        else
        {
            getErrorList().addError(MAX_CAP_ERROR, error);
        }
    }

    protected void verifyNotBlankText(Text text, String key, String label)
    {
        if (text.getText().trim().isEmpty())
        {
            getErrorList().addError(key, NLS.bind(Messages.blankTextError, label));
        }
        else
        {
            getErrorList().removeError(key);
        }
    }

    /** No other repository of the server may have the name; the one being edited may keep its own. */
    protected void verifyNameNotDuplicate(Text nameText)
    {
        RepositoryWizardDialog dialog = (RepositoryWizardDialog) getContainer();
        FileRepositoryConfig current = dialog.getCurrentSelection();
        for (RepositoryInfo repo : dialog.getRepos())
        {
            if (repo.getConfig().getLabel().equalsIgnoreCase(nameText.getText().trim())
                    && (current == null || !repo.getConfig().getId().equals(current.getId())))
            {
                getErrorList().addError(DUPLICATE_NAME_ERROR, Messages.repoDuplicateNameError);
                return;
            }
        }
        getErrorList().removeError(DUPLICATE_NAME_ERROR);
    }

    protected void verifyNoSpaceInShare(Text shareText)
    {
        verifyNoSpace(shareText, SPACE_IN_SHARE_ERROR, Messages.noSpaceInShareError);
    }

    protected void verifyNoSpaceInDirectory(Text directoryText)
    {
        verifyNoSpace(directoryText, SPACE_IN_DIRECTORY_ERROR, Messages.noSpaceInDirectoryError);
    }

    private void verifyNoSpace(Text text, String key, String message)
    {
        if (text.getText().contains(" ")) //$NON-NLS-1$
        {
            getErrorList().addError(key, message);
        }
        else
        {
            getErrorList().removeError(key);
        }
    }

    /** The share's settings changed: they must be tested again before the file system area opens. */
    protected void disableFileSystemArea()
    {
        setFileSystemAreaEnabled(false);
        freeSpaceLabel.setText(""); //$NON-NLS-1$
        getErrorList().removeError(TEST_FAILED_ERROR);
        refreshButtons();
    }

    private void setFileSystemAreaEnabled(boolean enabled)
    {
        for (Control control : new Control[] { maxCapText, byteTypeCombo, readOnlyButton, enabledButton })
        {
            control.setEnabled(enabled);
        }
    }

    /**
     * Asks the server to mount the share: on success opens the file system area with the free space (and, for a new
     * repository, the free space as maximum capacity), and tells whether the share is read-only or too small.
     */
    protected void testSettings(final RemoteResourceConfig config)
    {
        final IRepositoryService repositoryService = PlatformUI.getWorkbench().getService(IRepositoryService.class);
        final RepositoryInfo[] result = new RepositoryInfo[1];
        BusyIndicator.showWhile(getShell().getDisplay(), () -> result[0] = repositoryService.testRepository(config));
        if (result[0].getStatus() != RepositoryStatus.ONLINE)
        {
            getErrorList().addError(TEST_FAILED_ERROR, result[0].getStatusMessage());
            MessageDialog.openWarning(Display.getDefault().getActiveShell(), Messages.repoTestResultsDialogTitle, result[0].getStatusMessage());
            return;
        }
        long available = result[0].getUsageDetail().get(FREE) + usedSpace;
        freeSpaceLabel.setText(Messages.repoFreeSpaceLabel + ": " //$NON-NLS-1$
                + RepositoryUtils.convertByteSize(result[0].getUsageDetail().get(FREE)));
        setFileSystemAreaEnabled(true);
        if (maxCapText.getText().trim().isEmpty())
        {
            String[] maxCap = RepositoryUtils.convertBytesToArray(available);
            byteTypeCombo.setText(maxCap[1]);
            maxCapText.setText(maxCap[0]);
        }
        getErrorList().removeError(TEST_FAILED_ERROR);
        refreshButtons();

        int kind = MessageDialog.WARNING;
        String message;
        if (result[0].getCondition() == RepositoryCondition.READ_ONLY)
        {
            readOnlyButton.setSelection(true);
            message = Messages.repoReadOnlyResult;
        }
        else if (!getErrorList().getErrors().containsKey(MAX_CAP_ERROR)
                && RepositoryUtils.getBytes(maxCapText.getText().trim(), byteTypeCombo.getText()) > available)
        {
            message = Messages.repoTooSmallResult;
        }
        else
        {
            kind = MessageDialog.INFORMATION;
            message = Messages.testSuccessMessage;
        }
        MessageDialog.open(kind, Display.getDefault().getActiveShell(), Messages.repoTestResultsDialogTitle, message, SWT.NONE);
    }

    /** Finish needs the file system area open and no error on the page. */
    private void updateFinished()
    {
        if (getWizard() != null && maxCapText != null)
        {
            ((CreateRepositoryConfigWizard) getWizard()).setFinished(maxCapText.isEnabled()
                    && getErrorList().getErrors().isEmpty());
        }
    }

    private void refreshButtons()
    {
        updateFinished();
        if (getContainer() != null && getContainer().getCurrentPage() != null)
        {
            getContainer().updateButtons();
        }
    }
}
