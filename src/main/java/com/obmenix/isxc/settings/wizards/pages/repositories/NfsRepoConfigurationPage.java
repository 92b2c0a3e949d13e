package com.obmenix.isxc.settings.wizards.pages.repositories;

import com.obmenix.isxc.settings.Messages;
import com.obmenix.isxc.settings.propertyPages.server.composites.repositories.utils.RepositoryUtils;
import com.obmenix.isxc.settings.wizards.CreateRepositoryConfigWizard;
import com.obmenix.isxc.widgetutils.WidgetUtils;
import com.netbotz.model.remoteresource.NfsProtocol;
import com.netbotz.model.remoteresource.NfsRemoteResourceConfig;
import com.netbotz.model.remoteresource.NfsVersion;
import com.netbotz.model.repository.FileRepositoryConfig;

import java.util.HashMap;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Wizard page for configuring an NFS repository.
 */
public class NfsRepoConfigurationPage extends BaseRepoConfigurationPage
{
    /** Name used to identify this page. */
    public static final String NAME = Messages.repoNFSRepoTitle;

    /** Text that shows the name of this repository. */
    private Text repoNameText;

    /** Text that shows the name of the host computer. */
    private Text hostNameText;

    /** Text that shows the name of the share. */
    private Text shareText;

    /** Text that shows the subdirectory name. The subdirectory to access. */
    private Text subDirectoryText;

    /** The protocol that NFS will use. */
    private Combo protocolCombo;

    /** The NFS version combo. */
    private Combo versionCombo;

    /** Map between the String label and cooresponding enum for versions. */
    private HashMap<String, NfsVersion> nfsVersionMap = new HashMap<String, NfsVersion>();

    /**
     * Standard page constructor. sets the title and description.
     * 
     * @param repoConfig The configuration of the repository being modified/created.
     */
    public NfsRepoConfigurationPage(FileRepositoryConfig repoConfig)
    {
        super(repoConfig, NAME);
        setTitle(NAME);
        setDescription(Messages.repoSettingsDescription);

        // Maps each version label back to its enum so the combo text can be turned into an
        // NfsVersion. If two versions share a label, the later one replaces the earlier.
        for (NfsVersion nv : NfsVersion.values())
        {
            nfsVersionMap.put(nv.getVersionString(), nv);
        }
    }

    /**
     * Page constructor that also takes the used space. Sets the title and description.
     * 
     * @param repoConfig The configuration of the repository being modified/created.
     * @param usedSpace The space already used in this repository.
     */
    public NfsRepoConfigurationPage(FileRepositoryConfig repoConfig, long usedSpace)
    {
        super(repoConfig, NAME);
        setTitle(NAME);
        setDescription(Messages.repoSettingsDescription);
        // Kept so an edited repository starts with its known used space. It is reset when the
        // share changes.
        this.usedSpace = usedSpace;

        for (NfsVersion nv : NfsVersion.values())
        {
            nfsVersionMap.put(nv.getVersionString(), nv);
        }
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
        settingsGroup.setText(Messages.repoTypeNFS);

        // Exported name.
        Label exportNameLabel = new Label(settingsGroup, SWT.READ_ONLY);
        exportNameLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
        exportNameLabel.setText(Messages.repoNameLabel + ':');

        repoNameText = new Text(settingsGroup, SWT.BORDER);
        repoNameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // Repository names are limited to 64 characters.
        repoNameText.setTextLimit(64);
        // An existing configuration prefills the fields from its stored remote resource. A new one
        // starts empty.
        if (isNewRepoConfig == false)
        {
            repoNameText.setText(repoConfig.getRemoteResource().getLabel());
        }

        repoNameText.addModifyListener(new ModifyListener()
        {
            public void modifyText(ModifyEvent e)
            {
                // Every edit checks the name again. The test button is enabled only once name,
                // host and share are all non-empty.
                verifyNotBlankText(repoNameText, "blankRepoNameText", Messages.repoNameLabel);
                verifyNameNotDuplicate(repoNameText);
                testSettingsButton.setEnabled(isTestReady());
            }
        });

        // Host name.
        Label hostNameLabel = new Label(settingsGroup, SWT.READ_ONLY);
        hostNameLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
        hostNameLabel.setText(Messages.repoServerLabel + ':');

        hostNameText = new Text(settingsGroup, SWT.BORDER);
        hostNameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        if (isNewRepoConfig == false)
        {
            hostNameText.setText(repoConfig.getRemoteResource().getServer());
        }
        hostNameText.addModifyListener(new ModifyListener()
        {
            public void modifyText(ModifyEvent e)
            {
                verifyNotBlankText(hostNameText, "blankHostText", Messages.repoServerLabel);
                testSettingsButton.setEnabled(isTestReady());
                // A host change makes the file-system area out of date, so it is disabled.
                disableFileSystemArea();
            }
        });

        // Share name.
        Label shareLabel = new Label(settingsGroup, SWT.READ_ONLY);
        shareLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
        shareLabel.setText(Messages.repoShareLabel + ':');

        shareText = new Text(settingsGroup, SWT.BORDER);
        shareText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        if (isNewRepoConfig == false)
        {
            // The cast assumes that an existing configuration handled by this page holds an NFS
            // remote resource.
            shareText.setText(((NfsRemoteResourceConfig) repoConfig.getRemoteResource()).getShare());
        }
        shareText.addModifyListener(new ModifyListener()
        {
            public void modifyText(ModifyEvent e)
            {
                verifyNotBlankText(shareText, "blankShareText", Messages.repoShareLabel);
                // Besides being non-blank, the share must contain no spaces.
                verifyNoSpaceInShare(shareText);
                testSettingsButton.setEnabled(isTestReady());
                disableFileSystemArea();
                // The used space belonged to the previous share, so it restarts at zero.
                usedSpace = 0;
            }
        });

        // Sub Directory.
        Label subDirectoryLabel = new Label(settingsGroup, SWT.READ_ONLY);
        subDirectoryLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
        subDirectoryLabel.setText(Messages.repoSubdirectoryLabel + ':');

        subDirectoryText = new Text(settingsGroup, SWT.BORDER);
        subDirectoryText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        if (isNewRepoConfig == false)
        {
            subDirectoryText.setText(((NfsRemoteResourceConfig) repoConfig.getRemoteResource()).getDirectory());
        }
        subDirectoryText.addModifyListener(new ModifyListener()
        {
            public void modifyText(ModifyEvent e)
            {
                // The subdirectory is optional and has no blank check, but it must not contain
                // spaces.
                verifyNoSpaceInDirectory(subDirectoryText);
                disableFileSystemArea();
            }
        });

        // Protocol Combo.
        Label protocolLabel = new Label(settingsGroup, SWT.READ_ONLY);
        protocolLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
        protocolLabel.setText(Messages.repoNFSProtocolLabel + ':');

        protocolCombo = new Combo(settingsGroup, SWT.DROP_DOWN | SWT.READ_ONLY);
        protocolCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        for (NfsProtocol np : NfsProtocol.values())
        {
            protocolCombo.add(np.toString());
        }
        // Items are the enum's toString values, and createResourceConfig parses them back with
        // valueOf. This only works while toString returns the constant name. New configurations
        // default to UDP.
        protocolCombo.setText(isNewRepoConfig ? NfsProtocol.UDP.toString() : ((NfsRemoteResourceConfig) repoConfig
                .getRemoteResource()).getProtocol().toString());

        // Version Combo.
        Label versonLabel = new Label(settingsGroup, SWT.READ_ONLY);
        versonLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
        versonLabel.setText(Messages.repoNFSVersionLabel + ':');

        versionCombo = new Combo(settingsGroup, SWT.DROP_DOWN | SWT.READ_ONLY);
        versionCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        for (NfsVersion nv : NfsVersion.values())
        {
            versionCombo.add(nv.getVersionString());
        }

        // New configurations default to version 3. The combo is read-only, so its text is always
        // one of the labels in nfsVersionMap.
        versionCombo.setText(isNewRepoConfig ? NfsVersion.V3.getVersionString() : ((NfsRemoteResourceConfig) repoConfig
                .getRemoteResource()).getVersion().getVersionString());

        // Set up tab highlighting for the page controls.
        WidgetUtils.addTabHighlighting(parent);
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
        // The subdirectory is not needed for a test.
        if (repoNameText.getText().isEmpty() || hostNameText.getText().isEmpty() || shareText.getText().isEmpty())
        {
            return false;
        }
        return true;
    }

    /**
     * @return An nfsRemoteResourceConfig object created from this pages settings.
     */
    private NfsRemoteResourceConfig createResourceConfig()
    {
        NfsRemoteResourceConfig newConfig = new NfsRemoteResourceConfig();
        newConfig.setLabel(repoNameText.getText());
        newConfig.setServer(hostNameText.getText());
        newConfig.setShare(shareText.getText());
        newConfig.setDirectory(subDirectoryText.getText());
        // A label missing from the map would give a null version. The read-only combo prevents
        // that.
        newConfig.setVersion(nfsVersionMap.get(versionCombo.getText()));
        // valueOf throws if the text is not an exact constant name.
        newConfig.setProtocol(NfsProtocol.valueOf(protocolCombo.getText()));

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
        // The capacity is worked out from the typed amount and the unit chosen in the combo.
        newConfig.setMaxCapacity(RepositoryUtils.getBytes(maxCapText.getText(), byteTypeCombo.getText()));
        newConfig.setReadOnly(readOnlyButton.getSelection());
        newConfig.setEnabled(enabledButton.getSelection());
        // The repository label matches the remote resource label set in createResourceConfig.
        newConfig.setLabel(repoNameText.getText());
        newConfig.setType(FileRepositoryConfig.Type.NFS);

        return newConfig;
    }

    /**
     * Used by the previous page to clear this page if settings have been changed.
     */
    public void clearSettings()
    {
        // Each setText fires the modify listeners, which run the blank checks and disable the
        // file-system area. This is why the error list is cleared last: otherwise the blank-field
        // errors caused by the reset would stay behind.
        repoNameText.setText("");
        hostNameText.setText("");
        shareText.setText("");
        subDirectoryText.setText("");
        disableFileSystemArea();
        ((CreateRepositoryConfigWizard) getWizard()).setFinished(false);
        getErrorList().clear();
    }

    /**
     * There is no page after this one.
     * 
     * @return Null
     */
    public IWizardPage getNextPage()
    {
        // This is the last page of the NFS path.
        return null;
    }

    /**
     * @return The previous page if this page is used to create a new repository, otherwise null.
     */
    @Override
    public IWizardPage getPreviousPage()
    {
        // When an existing repository is edited, the type-choice page is not reachable, so there
        // is no going back.
        if (isNewRepoConfig)
        {
            return super.getPreviousPage();
        }
        return null;
    }

    /**
     * Sets the focus to the repo name text.
     */
    public void setInitialFocus()
    {
        repoNameText.setFocus();
    }
}
