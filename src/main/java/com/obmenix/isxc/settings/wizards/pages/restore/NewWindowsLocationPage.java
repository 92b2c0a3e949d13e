/*
 * Wizard page that gathers a Windows (SMB) backup location: server, credentials entered twice,
 * domain, share, optional subdirectory and a security mode from a read-only list. createControl
 * builds a two-column form whose modify listeners report blank, space and password-mismatch
 * problems to the inherited error list. isPageComplete reads that list together with the required
 * host, domain and share fields. After the controls exist, getRemoteResource copies the inputs
 * into one reused SmbRemoteResourceConfig. getRemotePath renders the location as //host/share/dir,
 * and hasChanged compares the text fields with the values last copied.
 */
package com.obmenix.isxc.settings.wizards.pages.restore;

import com.obmenix.isxc.settings.Messages;
import com.obmenix.isxc.settings.wizards.pages.utils.WizardPageTextValidators;
import com.obmenix.isxc.widgetutils.ErrorMessagingWizardPage;
import com.obmenix.isxc.widgetutils.WidgetUtils;
import com.netbotz.model.remoteresource.SmbRemoteResourceConfig;
import com.netbotz.model.remoteresource.SmbSecurityMode;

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
 * Page to collect the information for a windows remote resource.
 * 
 */
public class NewWindowsLocationPage extends ErrorMessagingWizardPage
{
    /**
     * Page Name.
     */
    public static final String               NAME          = Messages.restoreNewWindowsBackupLocationTitle;

    /** Empty String. */
    public static final String               BLANK         = "";                          //$NON-NLS-1$

    /** Slash */
    private static final String              WHACK         = "/";                         //$NON-NLS-1$

    /** Two Slashes */
    private static final String              WHACK_WHACK         = "//";                  //$NON-NLS-1$

    private Text                             hostNameText;
    private Text                             usernameText;
    private Text                             passwordText;
    /**
     * Second entry of the password; it is only compared against passwordText and is never copied
     * into the config.
     */
    private Text                             verifyPasswordText;
    private Text                             domainText;
    private Text                             shareText;
    private Text                             subDirectoryText;

    /**
     * The read-only security selector; its text is turned into an SmbSecurityMode by
     * getRemoteResource.
     */
    private Combo                            securityCombo;
    
    /**
     * Single config instance, created in the constructor and returned by every getRemoteResource
     * call, so callers share one object refreshed from the widgets each time.
     */
    private final SmbRemoteResourceConfig    config;

    /**
     * Constructor.
     */
    public NewWindowsLocationPage()
    {
        super(NAME);

        setTitle(NAME);
        setDescription(Messages.restoreNewBackupLocationDescription);

        setPageComplete(false);
        
        config = new SmbRemoteResourceConfig();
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
        // Two columns hold a label and its input on each row, so the order in which widgets are
        // created sets the order of the rows.
        settingsGroup.setLayout(new GridLayout(2, false));
        settingsGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        settingsGroup.setText(Messages.repoTypeWindows);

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
                // Every host edit re-runs the blank check under the key blankHostText.
                WizardPageTextValidators.verifyNotBlankText(hostNameText, NewWindowsLocationPage.this, "blankHostText", //$NON-NLS-1$
                                Messages.repoServerLabel);
            }
        });

        Label usernameLabel = new Label(settingsGroup, SWT.READ_ONLY);
        usernameLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false,
                        false));
        usernameLabel.setText(Messages.usernameColumnLabel + ':');

        usernameText = new Text(settingsGroup, SWT.BORDER);
        usernameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        usernameText.addModifyListener(new ModifyListener()
        {
            @Override
            public void modifyText(ModifyEvent e)
            {
                // The username is checked for blank input here, but isPageComplete does not test
                // it directly; it blocks completion only through an entry in the error list.
                WizardPageTextValidators.verifyNotBlankText(usernameText, NewWindowsLocationPage.this,
                                "blankUsernameText", Messages.usernameColumnLabel); //$NON-NLS-1$
            }
        });
        
        Label passwordLabel = new Label(settingsGroup, SWT.READ_ONLY);
        passwordLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false,
                        false));
        passwordLabel.setText(Messages.passwordColumnLabel + ':');

        passwordText = new Text(settingsGroup, SWT.BORDER);
        passwordText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // The echo char masks the typed characters with '*'.
        passwordText.setEchoChar('*');
        passwordText.addModifyListener(new ModifyListener()
        {
            @Override
            public void modifyText(ModifyEvent e)
            {
                WizardPageTextValidators.verifyNotBlankText(passwordText, NewWindowsLocationPage.this,
                                "blankPasswordText", Messages.passwordColumnLabel); //$NON-NLS-1$
                // The match check takes both password fields, so it runs from either field's
                // listener and judges agreement whichever field was typed into last.
                WizardPageTextValidators.verifyPasswordText(passwordText, verifyPasswordText,
                                NewWindowsLocationPage.this);
            }
        });

        Label verifyPasswordLabel = new Label(settingsGroup, SWT.READ_ONLY);
        verifyPasswordLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER,
                        false, false));
        verifyPasswordLabel.setText(Messages.verifyPasswordLabel + ':');

        verifyPasswordText = new Text(settingsGroup, SWT.BORDER);
        verifyPasswordText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        verifyPasswordText.setEchoChar('*');
        verifyPasswordText.addModifyListener(new ModifyListener()
        {
            @Override
            public void modifyText(ModifyEvent e)
            {
                WizardPageTextValidators.verifyNotBlankText(verifyPasswordText, NewWindowsLocationPage.this,
                                "blankPasswordText", Messages.verifyPasswordLabel); //$NON-NLS-1$
                // Same pair of checks as the password field, so editing the confirmation alone can
                // clear or raise a mismatch.
                WizardPageTextValidators.verifyPasswordText(passwordText, verifyPasswordText,
                                NewWindowsLocationPage.this);
            }
        });
        
        Label domainLabel = new Label(settingsGroup, SWT.READ_ONLY);
        domainLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false,
                        false));
        domainLabel.setText(Messages.repoDomanLabel + ':');

        domainText = new Text(settingsGroup, SWT.BORDER);
        domainText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        domainText.addModifyListener(new ModifyListener()
        {
            @Override
            public void modifyText(ModifyEvent e)
            {
                // The domain is required; isPageComplete also tests that it is non-empty.
                WizardPageTextValidators.verifyNotBlankText(domainText, NewWindowsLocationPage.this,
                                "blankDomainText", Messages.repoDomanLabel); //$NON-NLS-1$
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
                WizardPageTextValidators.verifyNotBlankText(shareText, NewWindowsLocationPage.this,
                                "blankShareText", Messages.repoShareLabel); //$NON-NLS-1$
                // The share must be non-blank and contain no spaces, checked on every edit.
                WizardPageTextValidators.verifyNoSpaceInShare(shareText, NewWindowsLocationPage.this);
            }
        });

        Label subDirectoryLabel = new Label(settingsGroup, SWT.READ_ONLY);
        subDirectoryLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER,
                        false, false));
        subDirectoryLabel.setText(Messages.repoSubdirectoryLabel + ':');

        subDirectoryText = new Text(settingsGroup, SWT.BORDER);
        subDirectoryText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        subDirectoryText.addModifyListener(new ModifyListener()
        {
            @Override
            public void modifyText(ModifyEvent e)
            {
                // The subdirectory may be empty, so only the space check applies.
                WizardPageTextValidators.verifyNoSpaceInDirectory(subDirectoryText, NewWindowsLocationPage.this);
                // updateButtons makes the container query isPageComplete again, so Next follows
                // the new error state.
                getWizard().getContainer().updateButtons();
            }
        });

        Label securityLabel = new Label(settingsGroup, SWT.READ_ONLY);
        securityLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false,
                        false));
        securityLabel.setText(Messages.repoSMBSecurityLabel + ':');

        securityCombo = new Combo(settingsGroup, SWT.DROP_DOWN | SWT.READ_ONLY);
        securityCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        for (SmbSecurityMode sm : SmbSecurityMode.values())
        {
            securityCombo.add(sm.toString());
        }
        // NTLMV2 is preselected; the entries come from each constant's toString.
        securityCombo.setText(SmbSecurityMode.NTLMV2.toString());

        // The fields stay null until this method runs, so getRemoteResource, getRemotePath,
        // hasChanged and clearSettings all depend on it having run first.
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
        // The page is complete only when no validator error is pending and host, domain and share
        // all hold text; the username, password and subdirectory are not tested directly here.
        return getErrorList().getErrors().isEmpty() && !hostNameText.getText().isEmpty()
                        && !domainText.getText().isEmpty() && !shareText.getText().isEmpty();
    }
    
    
    public SmbRemoteResourceConfig getRemoteResource()
    {
        // Each call overwrites the shared config with the current widget values, including the
        // plain password text.
        config.setServer(hostNameText.getText());
        config.setUserName(usernameText.getText());
        config.setPassword(passwordText.getText());
        config.setDomain(domainText.getText());
        config.setShare(shareText.getText());
        config.setDirectory(subDirectoryText.getText());
        // The displayed text is upper-cased before Enum.valueOf, which looks constants up by their
        // exact name.
        config.setSecurity(SmbSecurityMode.valueOf(securityCombo.getText().toUpperCase()));
        
        return config;
    }
    
    /**
     * @return the remote path
     */
    public String getRemotePath()
    {
        String path = shareText.getText();
        String dir = subDirectoryText.getText();
        // The subdirectory is appended after a slash only when present: share "data" with dir
        // "nightly" gives "data/nightly".
        path += (dir == null || dir.isEmpty()) ? BLANK : (WHACK + dir);
        // No slash is added when path already starts with one: host "fs1" with share "/data" or
        // "data" both give "//fs1/data". path has a first character whenever the share or the
        // subdirectory holds text.
        return WHACK_WHACK + hostNameText.getText() + (path.charAt(0) == '/' ? BLANK : WHACK) + path;
    }

    public boolean hasChanged()
    {
        // Compares six text fields with what getRemoteResource last stored; the security combo and
        // the confirmation field are not included.
        return !hostNameText.getText().equals(config.getServer())
               || !usernameText.getText().equals(config.getUserName())
               || !passwordText.getText().equals(config.getPassword())
               || !domainText.getText().equals(config.getDomain())
               || !shareText.getText().equals(config.getShare())           
               || !subDirectoryText.getText().equals(config.getDirectory());
    }

    /**
     * Resets the settings.
     */
    public void clearSettings()
    {
        // Each setText fires that field's modify listener, so the blank and password checks run
        // while the fields are emptied.
        hostNameText.setText(BLANK);
        usernameText.setText(BLANK);
        passwordText.setText(BLANK);
        verifyPasswordText.setText(BLANK);
        domainText.setText(BLANK);
        shareText.setText(BLANK);
        subDirectoryText.setText(BLANK);
        
        // The list is cleared last so that errors just raised for the blank fields are dropped;
        // the security combo keeps its selection.
        getErrorList().clear();
    }

    public void setInitialFocus()
    {
        // Puts the cursor in the server field, the first row of the form.
        hostNameText.setFocus();
    }
}
