/*
 * Drives the community dialog through its confirmation step. A Cancel answer to the confirmation
 * must leave the dialog open, and an OK answer closes it. The caller then reads the edited
 * community from the dialog after open returns OK.
 */
package com.obmenix.isxc.settings.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

import com.obmenix.isxc.settings.dialogs.ResetAPCDevicesDialog;

public class ResetAPCDevicesDialogTest {

    @Test
    public void communityIsConfirmedThenReadByTheCaller() {
        // The steps are registered before the dialog is built and opened below, because open
        // blocks until the dialog closes.
        Ui.whenOpen(ResetAPCDevicesDialog.class, dialog -> {
            Text community = Ui.find(dialog.getShell(), Text.class, t -> (t.getStyle() & SWT.BORDER) != 0);
            assertEquals("private", community.getText());
            community.setText("apc-write");
            Ui.whenOpen(MessageDialog.class, confirm -> Ui.press(confirm.getShell(), 1)); // Cancel
            Ui.press(dialog.getShell(), IDialogConstants.OK_ID);
            assertFalse(dialog.getShell().isDisposed());
            Ui.whenOpen(MessageDialog.class, confirm -> Ui.press(confirm.getShell(), 0)); // OK
            Ui.press(dialog.getShell(), IDialogConstants.OK_ID);
        });
        // The second argument is the starting community, which the bordered field must show before
        // it is edited.
        ResetAPCDevicesDialog dialog = new ResetAPCDevicesDialog(Ui.shell(), "private");
        assertEquals(Window.OK, dialog.open());
        assertEquals("apc-write", dialog.getCommunity());
    }
}
