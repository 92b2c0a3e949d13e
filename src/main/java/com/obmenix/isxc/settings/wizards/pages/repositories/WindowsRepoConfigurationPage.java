package com.obmenix.isxc.settings.wizards.pages.repositories;

import com.obmenix.isxc.settings.Messages;
import com.obmenix.isxc.settings.propertyPages.server.composites.repositories.utils.RepositoryUtils;
import com.obmenix.isxc.settings.wizards.CreateRepositoryConfigWizard;
import com.obmenix.isxc.widgetutils.WidgetUtils;
import com.netbotz.model.remoteresource.SmbRemoteResourceConfig;
import com.netbotz.model.remoteresource.SmbSecurityMode;
import com.netbotz.model.repository.FileRepositoryConfig;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Wizard page for configuring a Windows (SMB) repository.
 */
public class WindowsRepoConfigurationPage extends BaseRepoConfigurationPage
{
    /** Name used to identify this page. */
    public static final String NAME = Messages.repoWindowsRepoTitle;

    private static final String PASSWORDS_DONT_MATCH_ERROR = "passwordsDontMatchError"; //$NON-NLS-1$

    private Text repoNameText;
    private Text hostNameText;
    private Text shareText;
    private Text subDirectoryText;
    private Text usernameText;
    private Text passwordText;
    private Text verifyPasswordText;
    private Text domainText;

    /** The security mode of the mount. */
    private Combo securityCombo;

    /**
     * Standard page constructor. sets the title and description.
     *
     * @param repoConfig The configuration of the repository being modified/created.
     */
    public WindowsRepoConfigurationPage(FileRepositoryConfig repoConfig)
    {
        super(repoConfig, NAME);
        setTitle(NAME);
        setDescription(Messages.repoSettingsDescription);
    }

    /**
     * Page constructor that also takes the used space. Sets the title and description.
     *
     * @param repoConfig The configuration of the repository being modified/created.
     * @param usedSpace The space already used in this repository.
     */
    public WindowsRepoConfigurationPage(FileRepositoryConfig repoConfig, long usedSpace)
    {
        this(repoConfig);
        this.usedSpace = usedSpace;
    }

    /**
     * Creates the UI elements for this page.
     *
     * @param parent The containing parent.
     */
    @Override
    protected void createSettingsArea(Composite parent)
    {
        Group settingsGroup = new Group(parent, SWT.NONE);
        settingsGroup.setLayout(new GridLayout(2, false));
        settingsGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        settingsGroup.setText(Messages.repoTypeWindows);

        SmbRemoteResourceConfig config = isNewRepoConfig ? new SmbRemoteResourceConfig()
                : (SmbRemoteResourceConfig) repoConfig.getRemoteResource();

        repoNameText = addText(settingsGroup, Messages.repoNameLabel, config.getLabel(), SWT.BORDER);
        repoNameText.setTextLimit(64);
        repoNameText.addModifyListener(e -> {
            verifyNotBlankText(repoNameText, "blankRepoNameText", Messages.repoNameLabel); //$NON-NLS-1$
            verifyNameNotDuplicate(repoNameText);
            testSettingsButton.setEnabled(isTestReady());
        });

        hostNameText = addText(settingsGroup, Messages.repoServerLabel, config.getServer(), SWT.BORDER);
        hostNameText.addModifyListener(e -> shareChanged(hostNameText, "blankHostText", Messages.repoServerLabel)); //$NON-NLS-1$

        shareText = addText(settingsGroup, Messages.repoShareLabel, config.getShare(), SWT.BORDER);
        shareText.addModifyListener(e -> {
            verifyNoSpaceInShare(shareText);
            shareChanged(shareText, "blankShareText", Messages.repoShareLabel); //$NON-NLS-1$
            usedSpace = 0;
        });

        subDirectoryText = addText(settingsGroup, Messages.repoSubdirectoryLabel, config.getDirectory(), SWT.BORDER);
        subDirectoryText.addModifyListener(e -> {
            verifyNoSpaceInDirectory(subDirectoryText);
            disableFileSystemArea();
        });

        usernameText = addText(settingsGroup, Messages.usernameColumnLabel, config.getUserName(), SWT.BORDER);
        usernameText.addModifyListener(e -> shareChanged(usernameText, "blankUsernameText", Messages.usernameColumnLabel)); //$NON-NLS-1$

        passwordText = addText(settingsGroup, Messages.passwordColumnLabel, config.getPassword(), SWT.BORDER | SWT.PASSWORD);
        passwordText.addModifyListener(e -> passwordChanged());

        verifyPasswordText = addText(settingsGroup, Messages.verifyPasswordLabel, config.getPassword(), SWT.BORDER | SWT.PASSWORD);
        verifyPasswordText.addModifyListener(e -> passwordChanged());

        domainText = addText(settingsGroup, Messages.repoDomanLabel, config.getDomain(), SWT.BORDER);
        domainText.addModifyListener(e -> shareChanged(domainText, "blankDomainText", Messages.repoDomanLabel)); //$NON-NLS-1$

        Label securityLabel = new Label(settingsGroup, SWT.READ_ONLY);
        securityLabel.setText(Messages.repoSMBSecurityLabel + ':');
        securityCombo = new Combo(settingsGroup, SWT.DROP_DOWN | SWT.READ_ONLY);
        securityCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        for (SmbSecurityMode sm : SmbSecurityMode.values())
        {
            securityCombo.add(sm.toString());
        }
        securityCombo.setText(config.getSecurity().toString());
        securityCombo.addModifyListener(e -> disableFileSystemArea());

        // Set up tab highlighting for the page controls.
        WidgetUtils.addTabHighlighting(parent);
    }

    private static Text addText(Composite parent, String label, String value, int style)
    {
        Label textLabel = new Label(parent, SWT.READ_ONLY);
        textLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
        textLabel.setText(label + ':');
        Text text = new Text(parent, style);
        text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        text.setText(value == null ? "" : value); //$NON-NLS-1$
        return text;
    }

    /** A setting of the mount changed: checks it, and the settings must be tested again. */
    private void shareChanged(Text text, String key, String label)
    {
        verifyNotBlankText(text, key, label);
        testSettingsButton.setEnabled(isTestReady());
        disableFileSystemArea();
    }

    private void passwordChanged()
    {
        if (passwordText.getText().equals(verifyPasswordText.getText()))
        {
            getErrorList().removeError(PASSWORDS_DONT_MATCH_ERROR);
        }
        else
        {
            getErrorList().addError(PASSWORDS_DONT_MATCH_ERROR, Messages.passwordsDontMatchError);
        }
        testSettingsButton.setEnabled(isTestReady());
        disableFileSystemArea();
    }

    /**
     * Tests the current settings of this page.
     */
    @Override
    protected void pressTestButton()
    {
        testSettings(createResourceConfig());
    }

    /**
     * @return True if there is enough info to test the settings.
     */
    @Override
    protected boolean isTestReady()
    {
        return !repoNameText.getText().isEmpty() && !hostNameText.getText().isEmpty() && !shareText.getText().isEmpty()
                && !usernameText.getText().isEmpty() && !domainText.getText().isEmpty()
                && passwordText.getText().equals(verifyPasswordText.getText());
    }

    /**
     * @return An SmbRemoteResourceConfig object created from this pages settings.
     */
    private SmbRemoteResourceConfig createResourceConfig()
    {
        SmbRemoteResourceConfig newConfig = new SmbRemoteResourceConfig();
        newConfig.setLabel(repoNameText.getText());
        newConfig.setServer(hostNameText.getText());
        newConfig.setShare(shareText.getText());
        newConfig.setDirectory(subDirectoryText.getText());
        newConfig.setUserName(usernameText.getText());
        newConfig.setPassword(passwordText.getText());
        newConfig.setDomain(domainText.getText());
        newConfig.setSecurity(SmbSecurityMode.valueOf(securityCombo.getText().toUpperCase()));
        return newConfig;
    }

    /**
     * Called by the wizard that this page belongs to.
     *
     * @return A created FileRepositoryConfig object that represents the settings of this page.
     */
    public FileRepositoryConfig createRepoConfig()
    {
        FileRepositoryConfig newConfig = new FileRepositoryConfig();
        newConfig.setRemoteResource(createResourceConfig());
        newConfig.setMaxCapacity(RepositoryUtils.getBytes(maxCapText.getText(), byteTypeCombo.getText()));
        newConfig.setReadOnly(readOnlyButton.getSelection());
        newConfig.setEnabled(enabledButton.getSelection());
        newConfig.setLabel(repoNameText.getText());
        newConfig.setType(FileRepositoryConfig.Type.SMB);
        return newConfig;
    }

    /**
     * Used by the previous page to clear this page if settings have been changed.
     */
    public void clearSettings()
    {
        for (Text text : new Text[] { repoNameText, hostNameText, shareText, subDirectoryText, usernameText,
                passwordText, verifyPasswordText, domainText })
        {
            text.setText(""); //$NON-NLS-1$
        }
        securityCombo.setText(SmbSecurityMode.NTLMV2.toString());
        disableFileSystemArea();
        ((CreateRepositoryConfigWizard) getWizard()).setFinished(false);
        getErrorList().clear();
    }

    /**
     * There is no page after this one.
     *
     * @return Null
     */
    @Override
    public IWizardPage getNextPage()
    {
        return null;
    }

    /**
     * @return The previous page if this page is used to create a new repository, otherwise null.
     */
    @Override
    public IWizardPage getPreviousPage()
    {
        if (isNewRepoConfig)
        {
            return super.getPreviousPage();
        }
        return null;
    }

    /**
     * Sets the focus to the repo name text.
     */
    @Override
    public void setInitialFocus()
    {
        repoNameText.setFocus();
    }
}
