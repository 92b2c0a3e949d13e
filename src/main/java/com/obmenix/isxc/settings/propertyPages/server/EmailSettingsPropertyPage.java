/*
 * Lets the user edit, test and save the email settings: a sender address plus a primary and a
 * backup SMTP server, each shown as an EmailSettingsComposite on its own tab. createContents loads
 * the settings from IEmailSettingsService into two key/value maps that seed the composites, then
 * wires the page as both the observer of the shared error list and the change listener of the from
 * field and the two composites. Each edit runs emailCompositeChanged, which adds or removes keyed
 * errors, and the list's notifications drive update, which sets the error message and page
 * validity. Testing and applying both copy the form into the shared EmailSettings object and call
 * the service inside a progress dialog.
 */
package com.obmenix.isxc.settings.propertyPages.server;

import com.obmenix.isxc.settings.Messages;
import com.obmenix.isxc.settings.model.emailsettings.IEmailSettingsService;
import com.obmenix.isxc.settings.propertyPages.server.composites.EmailSettingsComposite;
import com.obmenix.isxc.settings.propertyPages.server.listeners.IEmailCompositeChangedListener;
import com.obmenix.isxc.widgetutils.ObservableErrorList;
import com.obmenix.isxc.widgetutils.WidgetUtils;
import com.netbotz.xfer.settings.EmailSettings;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PropertyPage;

public class EmailSettingsPropertyPage extends PropertyPage implements IWorkbenchPropertyPage, Observer, IEmailCompositeChangedListener {

    /**
     * Accepts one or more letters, digits, hyphens, underscores, asterisks or dots, so
     * "mail.example.com" matches while "smtp host" fails on the space.
     */
    private static final String SMTP_SERVER_FORMAT = "([0-9a-zA-Z\\-\\_\\*\\.])+";
    private static final Pattern SMTP_SERVER_PATTERN = Pattern.compile(SMTP_SERVER_FORMAT);
    /**
     * Shared with both composites and keyed by error id, so adding the same key again replaces
     * rather than duplicates an entry, and removing it clears only that check.
     */
    private final ObservableErrorList errorList = new ObservableErrorList();

    /**
     * Loaded once by getEmailSettings and then overwritten in place by setEmailSettings before
     * each test or apply.
     */
    private EmailSettings emailSettings;
    /**
     * Kept apart from emailSettings so that applyEmailSettings can still tell whether the from
     * field differs from the value that was loaded.
     */
    private String savedFromAddress; // the test copies the form into emailSettings
    /**
     * Set to this page in createContents; the from field's modify listener calls through it.
     */
    private IEmailCompositeChangedListener listener;

    /**
     * Seeded in getEmailSettings under the SERVER, PORT, SSL and USERNAME keys and handed to the
     * primary composite as its initial values.
     */
    private final Map<String, Object> primarySettings = new HashMap<String, Object>();
    private final Map<String, Object> backupSettings = new HashMap<String, Object>();
    private Text fromText;
    private Button testSettingsButton;
    private EmailSettingsComposite primarySettingsComposite;
    private EmailSettingsComposite backupSettingsComposite;

    private static final String EMAIL_FORMAT_ERROR = "emailFormat";
    private static final String BLANK = "";
    /**
     * Keys into errorList; each check owns one key, so it can clear exactly its own error.
     */
    private static final String SMTPSERVERBLANK = "SMTPServerBlank";
    private static final String SMTPSERVERINVALID = "SMTPServerBlankInvalid";
    private static final String BACKUPSMTPSERVERINVALID = "BackupServerInvalid";

    private static final String SERVER = "server";
    private static final String PORT = "port";
    private static final String USERNAME = "username";
    private static final String SSL = "SSL";

    /**
     * Substrings searched for in the service's test result strings to tell which server and which
     * failure each entry describes.
     */
    private static final String PRIMARY_SETTING = "Primary setting";
    private static final String SECONDARY_SETTING = "Secondary setting";
    private static final String AUTHENTICATION_FAILURE = "Authentication failure";
    private static final String CONNECTION_REFUSED = "Connection refused";
    private static final String AUTHENTICATION_REQUIRED = "authentication is required";

    private static final String NEW_LINE = "\n";

    /**
     * Written by the test runnable and read afterwards on the UI thread; null means no result was
     * produced, so no dialog is shown.
     */
    private List<String> testEmailResults = null;

    private IEmailSettingsService emailService;

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.preference.PreferencePage#createContents(org.eclipse.swt.widgets.Composite)
     */
    @SuppressWarnings("unchecked")
    @Override
    protected Control createContents(Composite parent) {
        PlatformUI.getWorkbench().getHelpSystem()
                .setHelp(parent, "com.obmenix.isxc.settings.EmailSettingsPropertyPageContextId");

        // The service must be fetched before getEmailSettings, which reads from it, and the
        // settings maps must be filled before the composites below are built from them.
        emailService = PlatformUI.getWorkbench().getService(IEmailSettingsService.class);
        getEmailSettings();

        // From here on, every change to the error list calls update, which sets the page's error
        // message and validity.
        errorList.addObserver(this);
        listener = this;

        Composite emailSettingsComp = new Composite(parent, SWT.FILL);
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        emailSettingsComp.setLayoutData(data);
        emailSettingsComp.setLayout(new GridLayout(1, false));

        Label fromLabel = new Label(emailSettingsComp, SWT.PUSH);
        fromLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
        fromLabel.setText(Messages.emailFromAddressLabel + ":");

        fromText = new Text(emailSettingsComp, SWT.BORDER);
        fromText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        if (emailSettings.getFromAddress() != null) {
            fromText.setText(emailSettings.getFromAddress());
        }

        // An empty from address is not flagged here; completeness is checked later by
        // isFormComplete. The listener call afterwards re-runs the server checks and the test
        // button rule.
        fromText.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                if (!WidgetUtils.checkEmail(fromText.getText()) && !fromText.getText().isEmpty()) {
                    errorList.addError(EMAIL_FORMAT_ERROR, Messages.emailAddressError);
                } else {
                    errorList.removeError(EMAIL_FORMAT_ERROR);
                }
                listener.emailCompositeChanged();
            }
        });

        TabFolder tabFolder = new TabFolder(emailSettingsComp, SWT.FILL);
        tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        TabItem primaryTab = new TabItem(tabFolder, SWT.NONE);
        primaryTab.setText(Messages.emailPrimaryTabLabel);
        primarySettingsComposite = new EmailSettingsComposite(tabFolder, SWT.NONE, primarySettings,
                errorList);
        primaryTab.setControl(primarySettingsComposite);

        TabItem backupTab = new TabItem(tabFolder, SWT.NONE);
        backupTab.setText(Messages.emailBackupTabLabel);
        backupSettingsComposite = new EmailSettingsComposite(tabFolder, SWT.NONE, backupSettings,
                errorList);
        backupTab.setControl(backupSettingsComposite);

        testSettingsButton = new Button(emailSettingsComp, SWT.PUSH);
        testSettingsButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false));
        testSettingsButton.setText(Messages.testEmailSettingsButtonLabel);
        // The button starts enabled when either server tab has content; after that,
        // emailCompositeChanged decides its state.
        testSettingsButton.setEnabled(!primarySettingsComposite.isPageClear()
                || !backupSettingsComposite.isPageClear());

        testSettingsButton.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetDefaultSelected(SelectionEvent e) {

            }

            @Override
            public void widgetSelected(SelectionEvent e) {
                testEmailSettings();
            }
        });

        primarySettingsComposite.setEmailCompositeChangedListener(this);
        backupSettingsComposite.setEmailCompositeChangedListener(this);

        // Applied to the whole parent, not only to this page's composite.
        WidgetUtils.addTabHighlighting(parent);

        return emailSettingsComp;
    }

    /**
     * Does nothing unless isFormComplete passes, which shows its own warning when it fails. It
     * then asks for a recipient address, copies the form into emailSettings and runs the service
     * test in a cancellable progress dialog.
     */
    private void testEmailSettings() {
        if (isFormComplete()) {
            final InputDialog sendAddressDialog = new InputDialog(
                    Display.getDefault().getActiveShell(),
                    Messages.emailSendAddressDialogTitle,
                    Messages.emailSendAddressDialogMessage,
                    null, null);

            // get valid send address
            while ((sendAddressDialog.getValue() != null)
                    && !WidgetUtils.checkEmail(sendAddressDialog.getValue())) {
                sendAddressDialog.open();
                if ((sendAddressDialog.getValue() != null)
                        && !WidgetUtils
                                .checkEmail(sendAddressDialog.getValue())) {
                    MessageDialog.openWarning(Display.getDefault().getActiveShell(),
                            Messages.invalidEmailDialogTitle, Messages.invalidEmailDialogMessage);
                }
            }

            // proceed with testing settings only if user has provided valid
            // send address
            if ((sendAddressDialog.getValue() != null) && !"".equals(sendAddressDialog.getValue())) {
                // Copies the form into the shared settings object so the test uses what is on
                // screen, even though nothing is saved.
                setEmailSettings();

                final ProgressMonitorDialog progressDialog = new ProgressMonitorDialog(getShell());
                IRunnableWithProgress runnable = new IRunnableWithProgress() {
                    @Override
                    public void run(IProgressMonitor monitor) throws InvocationTargetException,
                            InterruptedException {
                        testEmailResults = emailService.testEmailSettings(emailSettings,
                                sendAddressDialog.getValue());
                    }
                };

                try {
                    // The first true runs the runnable on a separate thread and the second allows
                    // cancelling. Exceptions from the service come back wrapped in
                    // InvocationTargetException and are thrown on as RuntimeException.
                    progressDialog.run(true, true, runnable);
                } catch (InvocationTargetException ex) {
                    throw new RuntimeException(ex);
                } catch (InterruptedException ie) {
                    throw new RuntimeException(ie);
                }

                // check test results and display if there was an error
                if ((testEmailResults != null) && testEmailResults.isEmpty()) {
                    MessageDialog.openInformation(
                            Display.getDefault().getActiveShell(),
                            Messages.emailResultsTitle,
                            Messages.emailTestSuccess);
                } else if (testEmailResults != null) {
                    String errors = extractErrors(testEmailResults);

                    MessageDialog.openWarning(Display.getDefault().getActiveShell(),
                            Messages.emailResultsTitle, errors);
                }
            }
        }
    }

    /**
     * Builds the warning text that starts with the generic failure message. Each result line is
     * assigned to a server by the primary or secondary marker. A line with neither marker keeps
     * the server from the previous line, and lines before the first marker are skipped. The first
     * matching condition, from server name through to the generic fallback, picks the message that
     * is added.
     */
    private String extractErrors(List<String> results) {
        String errors = Messages.emailTestFailed;
        String serverType = "";
        String serverName = "";

        // extract error messages
        for (String error : results) {
            // display error message for primary server
            if (error.contains(PRIMARY_SETTING)) {
                serverType = Messages.emailPrimary;
                serverName = primarySettingsComposite.getSmtpServerText();
            } else if (error.contains(SECONDARY_SETTING)) { // display error
                                                            // message for
                                                            // backup server
                serverType = Messages.emailBackup;
                serverName = backupSettingsComposite.getSmtpServerText();
            }

            // check which error occurred and communicate back to user
            if (!serverType.equals(BLANK)) {
                // the error mentions the server name
                if (error.contains(serverName)) {
                    errors += NEW_LINE + NLS.bind(Messages.emailServerError, serverType);
                }

                // authentication failed
                else if (error.contains(AUTHENTICATION_FAILURE)) {
                    errors += NEW_LINE + NLS.bind(Messages.emailAuthenticationError, serverType);
                }

                // the connection was refused
                else if (error.contains(CONNECTION_REFUSED)) {
                    errors += NEW_LINE + NLS.bind(Messages.emailConnectionError, serverType);
                }

                // authentication is required
                else if (error.contains(AUTHENTICATION_REQUIRED)) {
                    errors += NEW_LINE
                            + NLS.bind(Messages.emailAuthenticaionRequiredError, serverType);
                } else {
                    // For unrecognised failures the server-specific prefix is followed by the raw
                    // result text starting at its first colon.
                    errors += NEW_LINE
                            + NLS.bind(Messages.emailOtherError, serverType)
                            + error.substring(error.indexOf(':'), error.length());
                }
            }
        }

        // display success message for server test if both servers are used and
        // only one of them has errors
        if (!errors.contains(Messages.emailPrimary) && !primarySettingsComposite.isPageClear()) {
            errors += "\n\n"
                    + NLS.bind(Messages.emailSuccessMessage, Messages.emailPrimary);
        }
        if (!errors.contains(Messages.emailBackup) && !backupSettingsComposite.isPageClear()) {
            errors += "\n\n"
                    + NLS.bind(Messages.emailSuccessMessage, Messages.emailBackup);
        }

        return errors;
    }

    /**
     * Retrieves the current email settings from the email service
     * 
     */
    private void getEmailSettings() {
        emailSettings = emailService.getEmailSettings();
        savedFromAddress = emailSettings.getFromAddress();

        primarySettings.put(SERVER, emailSettings.getSmtpServer1());
        primarySettings.put(PORT, emailSettings.getSmtpPort1());
        primarySettings.put(SSL, emailSettings.isSSL1());
        primarySettings.put(USERNAME, emailSettings.getSmtpUser1());

        backupSettings.put(SERVER, emailSettings.getSmtpServer2());
        backupSettings.put(PORT, emailSettings.getSmtpPort2());
        backupSettings.put(SSL, emailSettings.isSSL2());
        backupSettings.put(USERNAME, emailSettings.getSmtpUser2());
    }

    @Override
    public void createControl(Composite parent) {
        super.createControl(parent);
        getDefaultsButton().setText(Messages.clearEmailSettingsButtonLabel);
        getDefaultsButton().setLayoutData(
                new GridData(SWT.END, SWT.CENTER, false, false));
    }

    @Override
    protected void performApply() {
        applyEmailSettings();
    }

    @Override
    public boolean performOk() {
        return applyEmailSettings();
    }

    /**
     * Shared by Apply and OK; false keeps the dialog open. If nothing changed and both tabs are
     * still complete, the page returns true without calling the service. Otherwise the form is
     * saved only when isFormComplete passes, which warns the user when it does not.
     */
    private boolean applyEmailSettings() {
        // nothing changed and the form is still valid
        if (!primarySettingsComposite.hasChanged() && !backupSettingsComposite.hasChanged()
                && fromText.getText().equals(savedFromAddress)
                && primarySettingsComposite.isPageComplete()
                && backupSettingsComposite.isPageComplete()) {
            return true;
        }
        // don't apply if the form is not complete
        else if (isFormComplete()) {
            // update primary and backup settings
            setEmailSettings();
            primarySettingsComposite.updateSettings();
            backupSettingsComposite.updateSettings();

            final ProgressMonitorDialog progressDialog = new ProgressMonitorDialog(getShell());
            IRunnableWithProgress runnable = new IRunnableWithProgress() {
                @Override
                public void run(IProgressMonitor monitor) throws InvocationTargetException,
                        InterruptedException {
                    emailService.setEmailSettings(emailSettings);
                }
            };

            try {
                progressDialog.run(true, true, runnable);
                return true;
            } catch (InvocationTargetException ex) {
                throw new RuntimeException(ex);
            } catch (InterruptedException ie) {
                throw new RuntimeException(ie);
            }
        } else {
            return false;
        }
    }

    /**
     * Set the values of the EmailSettings object
     */
    private void setEmailSettings() {
        emailSettings.setFromAddress(fromText.getText());

        emailSettings.setSmtpServer1(primarySettingsComposite.getSmtpServerText());
        emailSettings.setSmtpPort1(primarySettingsComposite.getPortText());
        emailSettings.setIsSSL1(primarySettingsComposite.getUseSSLButton());
        emailSettings.setSmtpUser1(primarySettingsComposite.getUsernameText());
        // A password field holding the literal "DEFAULT_PASSWORD" leaves the stored password
        // untouched, so only a newly typed password replaces it.
        if (!"DEFAULT_PASSWORD".equals(primarySettingsComposite
                .getPasswordText())) {
            emailSettings.setSmtpPass1(primarySettingsComposite.getPasswordText());
        }

        emailSettings.setSmtpServer2(backupSettingsComposite.getSmtpServerText());
        emailSettings.setSmtpPort2(backupSettingsComposite.getPortText());
        emailSettings.setIsSSL2(backupSettingsComposite.getUseSSLButton());
        emailSettings.setSmtpUser2(backupSettingsComposite.getUsernameText());
        if (!"DEFAULT_PASSWORD".equals(backupSettingsComposite
                .getPasswordText())) {
            emailSettings.setSmtpPass2(backupSettingsComposite.getPasswordText());
        }
    }

    @Override
    protected void performDefaults() {
        if (MessageDialog.openQuestion(Display.getDefault().getActiveShell(),
                Messages.confirmationDialogTitle, Messages.emailClearSettingsMessage)) {
            // clear settings
            fromText.setText(BLANK);
            primarySettingsComposite.setSmtpServerText(BLANK);
            primarySettingsComposite.setPortText("25");
            primarySettingsComposite.setUsernameText(BLANK);
            primarySettingsComposite.setPasswordText(BLANK);
            primarySettingsComposite.setVerifyPasswordText(BLANK);
            primarySettingsComposite.setUseSSLButton(false);
            primarySettingsComposite.setRequiresLoginButton(false);

            backupSettingsComposite.setSmtpServerText(BLANK);
            backupSettingsComposite.setPortText("25");
            backupSettingsComposite.setUsernameText(BLANK);
            backupSettingsComposite.setPasswordText(BLANK);
            backupSettingsComposite.setVerifyPasswordText(BLANK);
            backupSettingsComposite.setUseSSLButton(false);
            backupSettingsComposite.setRequiresLoginButton(false);
        }
    }

    /**
     * test if form is complete
     * 
     * @return whether the Email Settings form is complete
     */
    private boolean isFormComplete() {
        // both servers are cleared
        if (primarySettingsComposite.isPageClear() && backupSettingsComposite.isPageClear()) {
            return true;
        }
        // primary server is filled out and backup server is cleared
        else if (primarySettingsComposite.isPageComplete() && backupSettingsComposite.isPageClear()
                && !fromText.getText().isEmpty()) {
            return true;
        }
        // primary server is cleared and backup server is filled out
        else if (backupSettingsComposite.isPageComplete() && primarySettingsComposite.isPageClear()
                && !fromText.getText().isEmpty()) {
            return true;
        }
        // both servers are filled out
        else if (backupSettingsComposite.isPageComplete()
                && primarySettingsComposite.isPageComplete() && !fromText.getText().isEmpty()) {
            return true;
        }
        // warn and return false if the form is not complete
        else {
            // Shows one warning, checked in this order: a half-filled primary tab, a half-filled
            // backup tab, then a missing from address. For example, a complete primary tab, an
            // empty backup tab and a blank from field fail the checks above and reach the
            // from-address warning.
            if (!primarySettingsComposite.isPageComplete()
                    && !primarySettingsComposite.isPageClear()) {
                MessageDialog.openWarning(Display.getDefault().getActiveShell(),
                        Messages.emailEmailSettingsErrorDialogTitle,
                        Messages.emailPrimaryFormNotCompleteDialogMessage);
            }
            // test if backup server is not complete and is not cleared
            else if (!backupSettingsComposite.isPageComplete()
                    && !backupSettingsComposite.isPageClear()) {
                MessageDialog.openWarning(Display.getDefault().getActiveShell(),
                        Messages.emailEmailSettingsErrorDialogTitle,
                        Messages.emailBackupFormNotCompleteDialogMessage);
            } else if (fromText.getText().isEmpty()) {
                MessageDialog.openWarning(Display.getDefault().getActiveShell(),
                        Messages.emailEmailSettingsErrorDialogTitle,
                        Messages.emailNoFromAddressDialogMessage);
            }
            return false;
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        if (errorList.getErrors().size() > 0) {
            postMessage(true, errorList.getErrorMessage());
            setValid(false);
        } else {
            postMessage(false, null);
            setValid(true);
        }
    }

    private void postMessage(boolean isError, String errorMessage) {
        if (isError) {
            // Only the error branch touches the test button; emailCompositeChanged is what enables
            // it again.
            testSettingsButton.setEnabled(false);
            getApplyButton().setEnabled(false);
            setErrorMessage(errorMessage);
        } else {
            setErrorMessage(null);
            getApplyButton().setEnabled(true);
        }
    }

    public Button getTestSettingsButton() {
        return testSettingsButton;
    }

    @Override
    public void emailCompositeChanged() {
        // primary server name is blank
        if (primarySettingsComposite.getSmtpServerText().trim().isEmpty()
                && !fromText.getText().trim().isEmpty()) {
            errorList.addError(SMTPSERVERBLANK,
                    Messages.blankSMTPServerErrorMessage);
        } else {
            errorList.removeError(SMTPSERVERBLANK);
        }
        // primary server name is invalid
        if (!primarySettingsComposite.getSmtpServerText().isEmpty()
                && !SMTP_SERVER_PATTERN.matcher(
                        primarySettingsComposite.getSmtpServerText().trim()).matches()) {
            errorList.addError(SMTPSERVERINVALID,
                    Messages.invalidSMTPServerErrorMessage);
        } else {
            errorList.removeError(SMTPSERVERINVALID);
        }
        // backup server name is invalid
        if (!backupSettingsComposite.getSmtpServerText().isEmpty()
                && !SMTP_SERVER_PATTERN.matcher(
                        backupSettingsComposite.getSmtpServerText().trim()).matches()) {
            errorList.addError(BACKUPSMTPSERVERINVALID,
                    Messages.invalidSMTPServerErrorMessage);
        } else {
            errorList.removeError(BACKUPSMTPSERVERINVALID);
        }

        // The button needs no errors, a non-empty from address and at least one complete server
        // tab.
        testSettingsButton.setEnabled(errorList.getErrors().isEmpty()
                && !fromText.getText().isEmpty()
                // at least one of the settings is valid and filled out
                && (primarySettingsComposite.isPageComplete() || backupSettingsComposite
                        .isPageComplete()));
    }
}
