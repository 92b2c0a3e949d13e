/*
 * Shows the file-transfer client settings in a modal, resizable dialog. All widget and service
 * work goes to an FtcSettingsFields instance that is created in the constructor. This dialog sets
 * the help context, the title, the message and an information note, and sizes itself from those
 * fields. The button bar holds only the fields' Add, Edit and Remove buttons and a Close button.
 * There is no OK or Cancel, so each change is applied through the service as soon as it is made.
 */
package com.obmenix.isxc.settings.dialogs;

import com.obmenix.isxc.settings.Messages;
import com.obmenix.isxc.widgetutils.HelpContextProvider;
import com.obmenix.isxc.widgetutils.dialogs.NoteAreaDialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.help.IWorkbenchHelpSystem;

public class FtcSettingsDialog extends NoteAreaDialog
{
    /**
     * Key passed to the HelpContextProvider to look up a replacement help context for this dialog.
     */
    public static final String ID                = "FtcSettingsDialog";

    /**
     * Default help context ID. It is replaced only when the provider returns a non-empty string
     * for ID.
     */
    private String             contextID         = "com.obmenix.isxc.settings.FtpClientSettingsDialog_Context_General_ContextId";
    private FtcSettingsFields  settingsFields;

    public FtcSettingsDialog(Shell parentShell, HelpContextProvider contextProvider)
    {
        super(parentShell);
        // The provider is queried up to three times. A null provider, a null result or an empty
        // result keeps the default context ID.
        if (contextProvider != null && contextProvider.getContext(ID) != null && contextProvider.getContext(ID).length() > 0)
        {
            contextID = contextProvider.getContext(ID);
        }
        initialize(parentShell, contextProvider);
    }

    public FtcSettingsDialog(Shell parentShell)
    {
        super(parentShell);
        initialize(parentShell, null);
    }

    /**
     * Shared by both constructors. With the one-argument constructor, the fields object gets a
     * null context provider, which it passes on to its edit dialog.
     */
    private void initialize(Shell parentShell, HelpContextProvider contextProvider)
    {
        // Adds resize and application modality to whatever style bits the parent shell already
        // has.
        setShellStyle(parentShell.getStyle() | SWT.RESIZE | SWT.APPLICATION_MODAL);
        settingsFields = new FtcSettingsFields(parentShell, contextProvider);
    }

    /**
     * Runs after construction, so contextID has already been resolved when it is attached here.
     */
    @Override
    protected Control createDialogArea(Composite parent)
    {
        IWorkbenchHelpSystem helpSystem = PlatformUI.getWorkbench().getHelpSystem();
        helpSystem.setHelp(parent, contextID);

        this.setHelpAvailable(true);
        this.getShell().setText(settingsFields.getTitle());
        this.setTitle(settingsFields.getTitle());
        this.setMessage(settingsFields.getMessage());
        this.setNote(Messages.ftpClientSettingsNote, DLG_IMG_MESSAGE_INFO);

        parent.setLayout(new GridLayout());
        // 120 is the height hint for the settings tree. The dialog's overall size still comes from
        // getInitialSize.
        return settingsFields.createDialogArea(parent, 120);
    }

    @Override
    protected Point getInitialSize()
    {
        return settingsFields.getInitialSize();
    }

    /**
     * Overridden without calling super, so the default OK and Cancel buttons are never created.
     * Each createButton call adds one column to the button-bar layout.
     */
    @Override
    protected void createButtonsForButtonBar(Composite parent)
    {
        settingsFields.createDefaultButtons(parent);
        Button closeButton = settingsFields.createButton(parent, SWT.PUSH, Messages.close);
        closeButton.addSelectionListener(new SelectionListener()
        {
            public void widgetDefaultSelected(SelectionEvent e)
            {
            }

            public void widgetSelected(SelectionEvent e)
            {
                // close() returns without an OK result. Nothing is lost, because the Add, Edit and
                // Remove actions have already written their changes through the service.
                close();
            }
        });
    }

}
