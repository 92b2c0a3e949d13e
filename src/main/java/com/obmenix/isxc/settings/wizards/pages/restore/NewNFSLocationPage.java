/*
 * Wizard page that gathers an NFS backup location: server, share, optional subdirectory, and a
 * protocol and version picked from read-only lists. createControl builds the widgets and attaches
 * listeners that report problems to the inherited error list. isPageComplete combines that list
 * with checks that host and share are filled in. Once the controls exist, getRemoteResource copies
 * the widget values into one reused config object, getRemotePath formats them as a
 * //host/share/dir string, and hasChanged compares the text fields with what was last copied.
 */
package com.obmenix.isxc.settings.wizards.pages.restore;

import com.obmenix.isxc.settings.Messages;
import com.obmenix.isxc.settings.wizards.pages.utils.WizardPageTextValidators;
import com.obmenix.isxc.widgetutils.ErrorMessagingWizardPage;
import com.obmenix.isxc.widgetutils.WidgetUtils;
import com.netbotz.model.remoteresource.NfsProtocol;
import com.netbotz.model.remoteresource.NfsRemoteResourceConfig;
import com.netbotz.model.remoteresource.NfsVersion;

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
 * Page to collect the information for a NFS remote resource.
 * 
 */
public class NewNFSLocationPage extends ErrorMessagingWizardPage
{
    /**
     * Page Name.
     */
    public static final String                      NAME                  = Messages.restoreNewNFSBackupLocationTitle;

    /** Empty String. */
    public static final String                      BLANK                 = "";                          //$NON-NLS-1$

    /** Slash */
    private static final String                     WHACK                 = "/";                         //$NON-NLS-1$

    /** Two Slashes */
    private static final String                     WHACK_WHACK           = "//";                        //$NON-NLS-1$

    private Text                                    hostNameText;

    private Text                                    shareText;

    private Text                                    subDirectoryText;

    private Combo                                   protocolCombo;
    
    private Combo                                   versionCombo;
    
    /**
     * Maps the text shown in the version combo back to its enum constant. It is filled in the
     * constructor from getVersionString, the same strings createControl adds to the combo, so
     * every selectable entry has a key.
     */
    private final HashMap<String, NfsVersion>       nfsVersionMap         = new HashMap<String, NfsVersion>();
    
    /**
     * Created once and returned by getRemoteResource on every call, so all callers share this
     * instance; its fields hold whatever was last copied from the widgets, and hasChanged compares
     * against them.
     */
    private final NfsRemoteResourceConfig                               config;
    

    /**
     * Constructor.
     */
    public NewNFSLocationPage()
    {
        super(NAME);

        setTitle(NAME);
        setDescription(Messages.restoreNewBackupLocationDescription);

        setPageComplete(false);
        
        config = new NfsRemoteResourceConfig();
        
        for (NfsVersion nv : NfsVersion.values())
        {
            nfsVersionMap.put(nv.getVersionString(), nv);
        }
    }

    /**
     * Creates the control for this wizard page.
     * 
     * @param parent
     *            the parent widget
     */
    @Override
    public void createControl(Composite parent)
    {
        Composite control = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        control.setLayout(layout);

        Group settingsGroup = new Group(control, SWT.NONE);
        settingsGroup.setLayout(new GridLayout(2, false));
        settingsGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        settingsGroup.setText(Messages.repoTypeNFS);

        // The group uses a two-column grid, so each label is followed by its input on the same row
        // and the order of creation sets the row order.
        Label hostNameLabel = new Label(settingsGroup, SWT.READ_ONLY);
        hostNameLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false,
                        false));
        hostNameLabel.setText(Messages.repoServerLabel + ':');
                
        hostNameText = new Text(settingsGroup, SWT.BORDER);
        hostNameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        hostNameText.addModifyListener(new ModifyListener()
        {
            @Override
            public void modifyText(ModifyEvent e)
            {
                // Every edit re-runs the blank check, reported under the key blankHostText.
                WizardPageTextValidators.verifyNotBlankText(hostNameText, NewNFSLocationPage.this, "blankHostText", //$NON-NLS-1$
                                Messages.repoServerLabel);
            }
        });
        
        Label shareLabel = new Label(settingsGroup, SWT.READ_ONLY);
        shareLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false,
                        false));
        shareLabel.setText(Messages.repoShareLabel + ':');

        shareText = new Text(settingsGroup, SWT.BORDER);
        shareText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        shareText.addModifyListener(new ModifyListener()
        {
            @Override
            public void modifyText(ModifyEvent e)
            {
                // The share must be non-blank and contain no spaces, and both checks run on every
                // edit.
                WizardPageTextValidators.verifyNotBlankText(shareText, NewNFSLocationPage.this, "blankShareText", //$NON-NLS-1$
                        Messages.repoShareLabel);
                WizardPageTextValidators.verifyNoSpaceInShare(shareText, NewNFSLocationPage.this);
            }
        });
        
        Label subDirectoryLabel = new Label(settingsGroup, SWT.READ_ONLY);
        subDirectoryLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false,
                        false));
        subDirectoryLabel.setText(Messages.repoSubdirectoryLabel + ':');

        subDirectoryText = new Text(settingsGroup, SWT.BORDER);
        subDirectoryText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        subDirectoryText.addModifyListener(new ModifyListener()
        {
            @Override
            public void modifyText(ModifyEvent e)
            {
                // The subdirectory is optional, so only the space check applies.
                WizardPageTextValidators.verifyNoSpaceInDirectory(subDirectoryText, NewNFSLocationPage.this);
                // updateButtons makes the wizard container query isPageComplete again, so the Next
                // button follows the new error state.
                getWizard().getContainer().updateButtons();
            }
        });

        Label protocolLabel = new Label(settingsGroup, SWT.READ_ONLY);
        protocolLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false,
                        false));
        protocolLabel.setText(Messages.repoNFSProtocolLabel + ':');
        
        // The combo is read-only, so its text is always one of the added entries; UDP is
        // preselected below.
        protocolCombo = new Combo(settingsGroup, SWT.DROP_DOWN | SWT.READ_ONLY);
        protocolCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        for (NfsProtocol np : NfsProtocol.values())
        {
            protocolCombo.add(np.toString());
        }
        protocolCombo.setText(NfsProtocol.UDP.toString());
        
        Label versonLabel = new Label(settingsGroup, SWT.READ_ONLY);
        versonLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false,
                        false));
        versonLabel.setText(Messages.repoNFSVersionLabel + ':');
        
        versionCombo = new Combo(settingsGroup, SWT.DROP_DOWN | SWT.READ_ONLY);
        versionCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        for (NfsVersion nv : NfsVersion.values())
        {
            versionCombo.add(nv.getVersionString());
        }
        // V3 is preselected; the entries are version strings, which match the keys of
        // nfsVersionMap.
        versionCombo.setText(NfsVersion.V3.getVersionString());

        // The text and combo fields stay null until this method runs, so the getters and
        // clearSettings below depend on it having run first.
        setControl(control);

        WidgetUtils.addTabHighlighting(parent);
    }

    /**
     * Gets the next page.
     */
    @Override
    public IWizardPage getNextPage()
    {
        // Next always leads to the backup-choice page, whatever values were entered.
        return getWizard().getPage(ChooseBackupPage.NAME);
    }

    /**
     * Has the user completed the page requirements.
     */
    @Override
    public boolean isPageComplete()
    {
        // The page is complete only when no validator error is pending and both host and share
        // hold text; the subdirectory may be left empty.
        return getErrorList().getErrors().isEmpty() && !hostNameText.getText().isEmpty()
                        && !shareText.getText().isEmpty();
    }
    
    public NfsRemoteResourceConfig getRemoteResource()
    {
        // Each call overwrites the shared config with the current widget values.
        config.setServer(hostNameText.getText());
        config.setShare(shareText.getText());
        config.setDirectory(subDirectoryText.getText());    
        config.setProtocol(NfsProtocol.valueOf(protocolCombo.getText()));
        // The selected version string is turned back into its enum through nfsVersionMap.
        config.setVersion(nfsVersionMap.get(versionCombo.getText()));        
        return config;
    }
    
    /**
     * @return the remote path
     */
    public String getRemotePath()
    {
        String path = shareText.getText();
        String dir = subDirectoryText.getText();
        // The subdirectory is added after a slash only when present: share "backups" with dir
        // "daily" gives "backups/daily".
        path += (dir == null || dir.isEmpty()) ? BLANK : (WHACK + dir);
        // A share that already starts with "/" gets no extra slash, so host "nas" with share
        // "/exports" or "exports" both give "//nas/exports". path has a first character whenever
        // the share or the subdirectory holds text.
        return WHACK_WHACK + hostNameText.getText() + (path.charAt(0) == '/' ? BLANK : WHACK) + path;
    }
    
    public boolean hasChanged()
    {
        // Only the three text fields are compared with the values last stored by
        // getRemoteResource; the protocol and version choices are not.
        return !hostNameText.getText().equals(config.getServer())
               || !shareText.getText().equals(config.getShare())
               || !subDirectoryText.getText().equals(config.getDirectory());

    }

    /**
     * Resets the settings.
     */
    public void clearSettings()
    {
        // setText fires each field's modify listener, so the blank validators run as the fields
        // are emptied.
        hostNameText.setText(BLANK);
        shareText.setText(BLANK);
        subDirectoryText.setText(BLANK);       
        // The list is cleared after the setText calls so that errors just logged for the emptied
        // fields are dropped. The combos keep their current selection.
        getErrorList().clear();
    }

    public void setInitialFocus()
    {
        hostNameText.setFocus();
    }
}
