/*
 * Builds a two-column form for one file transfer client entry, filled from the entry being edited
 * or from a new settings object's defaults. Every text edit reruns validate, which shows the first
 * error and enables OK only when the fields pass. On OK a fresh settings object is built from the
 * fields and saved through the workbench's file transfer client service. The dialog closes, and
 * getNewSettings returns that object, only once the save succeeds.
 */
package com.obmenix.isxc.settings.dialogs;

import com.obmenix.isxc.fileTransferClient.FileTransferClientSettings;
import com.obmenix.isxc.fileTransferClient.FileTransferClientSettings.TransferProtocol;
import com.obmenix.isxc.settings.Messages;
import com.obmenix.isxc.settings.model.filetransferclient.FileTransferClientException;
import com.obmenix.isxc.settings.model.filetransferclient.IFileTransferClientService;
import com.obmenix.isxc.widgetutils.HelpContextProvider;
import com.obmenix.isxc.widgetutils.dialogs.NoteAreaDialog;

import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/** Adds or edits one file transfer client settings entry and saves it on the server. */
public class CreateFtcSettingsDialog extends NoteAreaDialog
{
    public static final String               ID        = "CreateFtcSettingsDialog";

    /**
     * Default help context; the constructor replaces it only when the provider returns a non-empty
     * one for ID.
     */
    private String                           contextID = "com.obmenix.isxc.settings.FtpClientSettingsDialog_Context_Edit_ContextId";
    /**
     * Null when adding. It decides whether the host range is prefilled, which entry the duplicate
     * check skips, and what the save replaces.
     */
    private final FileTransferClientSettings oldSettings;
    private final List<FileTransferClientSettings> currentSettings;
    /**
     * Stays null until a save succeeds, so a cancelled or failed dialog returns null.
     */
    private FileTransferClientSettings       newSettings;

    private Text                             username;
    private Text                             password;
    private Text                             verifyPassword;
    private Text                             hostRange;
    private Spinner                          ftpPort;
    private Spinner                          scpPort;
    private Spinner                          timeout;
    private Spinner                          retries;
    private Combo                            protocol;

    public CreateFtcSettingsDialog(Shell parentShell, FileTransferClientSettings settings, List<FileTransferClientSettings> currentSettings,
                    HelpContextProvider contextProvider)
    {
        super(parentShell);
        this.oldSettings = settings;
        this.currentSettings = currentSettings;
        if (contextProvider != null && contextProvider.getContext(ID) != null && contextProvider.getContext(ID).length() > 0)
        {
            contextID = contextProvider.getContext(ID);
        }
    }

    @Override
    protected Control createDialogArea(Composite parent)
    {
        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, contextID);
        getShell().setText(Messages.editSettingsTitle);
        setTitle(Messages.editSettingsTitle);
        setMessage(Messages.editSettingsDesc);
        setNote(Messages.editSettingsNote, DLG_IMG_MESSAGE_INFO);

        Composite area = new Composite((Composite) super.createDialogArea(parent), SWT.NONE);
        area.setLayout(new GridLayout(2, false));
        area.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // When adding, a new settings object supplies the default ports, timeout, retries and
        // protocol.
        FileTransferClientSettings settings = oldSettings != null ? oldSettings : new FileTransferClientSettings();

        username = createText(area, Messages.usernameTitle, SWT.NONE, settings.getUsername());
        password = createText(area, Messages.passwordTitle, SWT.PASSWORD, settings.getPassword());
        verifyPassword = createText(area, Messages.verifyPassTitle, SWT.PASSWORD, settings.getPassword());
        // A new entry starts with an empty host range, not the default object's, so validate
        // reports the required-fields error until one is typed.
        hostRange = createText(area, Messages.hostRangeTitle, SWT.NONE, oldSettings != null ? settings.getHostRange() : "");
        ftpPort = createSpinner(area, Messages.ftpPortTitle, 1, 65535, settings.getFtpPort());
        scpPort = createSpinner(area, Messages.scpPortTitle, 1, 65535, settings.getSshPort());
        timeout = createSpinner(area, Messages.timeoutTitle, 1, 3600, settings.getTimeout());
        retries = createSpinner(area, Messages.retriesTitle, 0, 100, settings.getRetryLimit());

        new Label(area, SWT.NONE).setText(Messages.protocolTitle);
        protocol = new Combo(area, SWT.READ_ONLY);
        protocol.setItems(new String[] { Messages.ftpOnly, Messages.scpOnly, Messages.scpThenFtp });
        // The combo items must stay in TransferProtocol ordinal order, because ordinals map to
        // indexes here and indexes back to constants in okPressed.
        protocol.select(settings.getTransferProtocol().ordinal());
        return area;
    }

    private Text createText(Composite parent, String label, int style, String value)
    {
        new Label(parent, SWT.NONE).setText(label);
        Text text = new Text(parent, SWT.BORDER | style);
        text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        text.setText(value);
        // The listener is added after the first setText, so filling the field does not validate.
        // Spinners and the combo get no listener, so changing them never revalidates.
        text.addModifyListener(e -> validate());
        return text;
    }

    private Spinner createSpinner(Composite parent, String label, int min, int max, int value)
    {
        new Label(parent, SWT.NONE).setText(label);
        Spinner spinner = new Spinner(parent, SWT.BORDER);
        // No decimal digits; the arrows step by 1 and page by 10.
        spinner.setValues(value, min, max, 0, 1, 10);
        return spinner;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent)
    {
        super.createButtonsForButtonBar(parent);
        // The OK button only exists after the super call, so this first run sets OK's starting
        // state for the prefilled fields.
        validate();
    }

    /** Shows the first error of the fields and allows OK only when there is none. */
    private void validate()
    {
        Control ok = getButton(IDialogConstants.OK_ID);
        // Null while the button bar is not yet created; validation is skipped then.
        if (ok == null)
        {
            return;
        }
        String error = null;
        String range = hostRange.getText().trim();
        if (username.getText().trim().isEmpty() || range.isEmpty())
        {
            error = Messages.requiredFieldsError;
        }
        else if (!password.getText().equals(verifyPassword.getText()))
        {
            error = Messages.passwordsDontMatchError;
        }
        else if (!FileTransferClientSettings.isValidHostRange(range))
        {
            error = Messages.badIpRangeError;
        }
        else
        {
            // No break: an error is set if any entry matches.
            for (FileTransferClientSettings other : currentSettings)
            {
                // When editing, every entry whose host range equals the old one counts as the
                // edited entry and is exempt, so keeping the same range is allowed.
                boolean edited = oldSettings != null && other.getHostRange().equals(oldSettings.getHostRange());
                if (!edited && other.getHostRange().equals(range.replaceAll("\\s", "")))
                {
                    error = Messages.settingsAlreadyExistError;
                }
            }
        }
        // A null error clears the message.
        setErrorMessage(error);
        ok.setEnabled(error == null);
    }

    @Override
    protected void okPressed()
    {
        FileTransferClientSettings settings = new FileTransferClientSettings();
        settings.setUsername(username.getText().trim());
        // The username is trimmed, but the password is kept exactly as typed and the host range is
        // passed untrimmed.
        settings.setPassword(password.getText());
        settings.setHostRange(hostRange.getText());
        settings.setFtpPort(ftpPort.getSelection());
        settings.setSshPort(scpPort.getSelection());
        settings.setTimeout(timeout.getSelection());
        settings.setRetryLimit(retries.getSelection());
        settings.setTransferProtocol(TransferProtocol.values()[protocol.getSelectionIndex()]);
        IFileTransferClientService service = PlatformUI.getWorkbench().getService(IFileTransferClientService.class);
        try
        {
            // A null old entry means the settings are added rather than replacing one.
            service.saveFileTransferSettings(oldSettings, settings);
        }
        catch (FileTransferClientException e)
        {
            // The dialog stays open with newSettings unchanged, so the user can retry or cancel.
            setErrorMessage(Messages.unableToSaveFtpEntryError);
            return;
        }
        newSettings = settings;
        super.okPressed();
    }

    public FileTransferClientSettings getNewSettings()
    {
        return newSettings;
    }
}
