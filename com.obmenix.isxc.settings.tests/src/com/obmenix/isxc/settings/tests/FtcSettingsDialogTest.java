/*
 * Drives the file transfer client settings dialog through its Add, Edit and Remove buttons. After
 * each step it compares the tree the dialog shows with the list the workbench's
 * IFileTransferClientService returns. A second test walks the create dialog's validation messages
 * field by field. Each nested dialog is answered by a handler registered with Ui.whenOpen before
 * the click that opens it, so that order must be kept.
 */
package com.obmenix.isxc.settings.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

import com.obmenix.isxc.fileTransferClient.FileTransferClientSettings;
import com.obmenix.isxc.fileTransferClient.FileTransferClientSettings.TransferProtocol;
import com.obmenix.isxc.settings.Messages;
import com.obmenix.isxc.settings.dialogs.CreateFtcSettingsDialog;
import com.obmenix.isxc.settings.dialogs.FtcSettingsDialog;
import com.obmenix.isxc.settings.model.filetransferclient.IFileTransferClientService;

public class FtcSettingsDialogTest {

    /**
     * Opens without blocking so the test keeps control, and pumps pending events before handing
     * the dialog back.
     */
    private static FtcSettingsDialog open() {
        FtcSettingsDialog dialog = new FtcSettingsDialog(Ui.shell(), key -> null);
        dialog.setBlockOnOpen(false);
        dialog.open();
        Ui.pump();
        return dialog;
    }

    private static void click(Shell shell, String label) {
        Ui.find(shell, Button.class, b -> b.getText().equals(label)).notifyListeners(SWT.Selection, new Event());
        Ui.pump();
    }

    /** Username, password, verify, host range. */
    private static List<Text> texts(CreateFtcSettingsDialog dialog) {
        List<Text> texts = Ui.findAll(dialog.getShell(), Text.class);
        // Unbordered Text widgets are dropped so the list holds only the four entry fields, which
        // callers index by position 0 to 3.
        texts.removeIf(t -> (t.getStyle() & SWT.BORDER) == 0);
        return texts;
    }

    private static List<FileTransferClientSettings> saved() throws Exception {
        // Copies the service's collection into a list so callers can index it; each call takes a
        // fresh snapshot, so it must be called again after every change.
        return new ArrayList<>(PlatformUI.getWorkbench().getService(IFileTransferClientService.class).getAllFileTransferSettings());
    }

    private static Tree tree(FtcSettingsDialog dialog) {
        return Ui.find(dialog.getShell(), Tree.class, t -> true);
    }

    @Test
    public void entriesAreAddedEditedAndRemoved() throws Exception {
        FtcSettingsDialog dialog = open();
        int count = saved().size();
        // The tree starts with one item per saved entry, so a new entry is expected at index
        // count, after all existing ones.
        assertEquals(count, tree(dialog).getItemCount());

        Ui.whenOpen(CreateFtcSettingsDialog.class, create -> {
            // The verify field repeats the password so validation passes; the range is typed with
            // spaces around the dash, and the saved value and tree column must show it without
            // them.
            String[] values = { "ops", "secret", "secret", "192.168.1.1 - 192.168.1.50" };
            for (int i = 0; i < values.length; i++) {
                texts(create).get(i).setText(values[i]);
            }
            // The protocol combo's index 1 is what the assertions below expect to be saved as
            // SCP_ONLY.
            Ui.find(create.getShell(), Combo.class, c -> true).select(1);
            Ui.press(create.getShell(), IDialogConstants.OK_ID);
        });
        click(dialog.getShell(), Messages.add);
        FileTransferClientSettings added = saved().get(count);
        assertEquals("ops", added.getUsername());
        assertEquals("192.168.1.1-192.168.1.50", added.getHostRange());
        assertEquals(TransferProtocol.SCP_ONLY, added.getTransferProtocol());
        // Column 1 of the tree shows the stored host range.
        assertEquals("192.168.1.1-192.168.1.50", tree(dialog).getItem(count).getText(1));

        // Edit acts on the tree selection, so the new row is selected before the click.
        tree(dialog).select(tree(dialog).getItem(count));
        Ui.whenOpen(CreateFtcSettingsDialog.class, edit -> {
            // The edit dialog opens with the normalised range already in the fourth field.
            assertEquals("192.168.1.1-192.168.1.50", texts(edit).get(3).getText());
            texts(edit).get(0).setText("ops2");
            Ui.press(edit.getShell(), IDialogConstants.OK_ID);
        });
        click(dialog.getShell(), Messages.edit);
        assertEquals("ops2", saved().get(count).getUsername());
        // Editing changes the entry in place, so the count stays at count + 1 rather than growing.
        assertEquals(count + 1, saved().size());

        tree(dialog).select(tree(dialog).getItem(count));
        Ui.whenOpen(MessageDialog.class, question -> Ui.press(question.getShell(), 0)); // Yes
        click(dialog.getShell(), Messages.remove);
        // Removal drops both the saved entry and its tree row, restoring the starting counts.
        assertEquals(count, saved().size());
        assertEquals(count, tree(dialog).getItemCount());
        dialog.close();
    }

    @Test
    public void editDialogChecksItsFields() throws Exception {
        FtcSettingsDialog dialog = open();
        // Needs at least one saved entry, or get(0) throws; its host range is reused below to
        // provoke the duplicate error.
        String existing = saved().get(0).getHostRange();
        Ui.whenOpen(CreateFtcSettingsDialog.class, create -> {
            List<Text> texts = texts(create);
            // The OK button is found by its button ID stored as widget data, not by its label.
            Button ok = Ui.find(create.getShell(), Button.class, b -> Integer.valueOf(IDialogConstants.OK_ID).equals(b.getData()));
            // A freshly opened create dialog already reports the required-fields error.
            assertEquals(Messages.requiredFieldsError, create.getErrorMessage());
            texts.get(0).setText("ops");
            texts.get(1).setText("a");
            texts.get(3).setText("10.0.0.1");
            // With the verify field still empty, the mismatch error is shown rather than a
            // success.
            assertEquals(Messages.passwordsDontMatchError, create.getErrorMessage());
            texts.get(2).setText("a");
            // All four fields valid: no error message and OK enabled.
            assertEquals(null, create.getErrorMessage());
            assertTrue(ok.isEnabled());
            // A range whose start lies above its end is rejected.
            texts.get(3).setText("10.0.0.9-10.0.0.1");
            assertEquals(Messages.badIpRangeError, create.getErrorMessage());
            texts.get(3).setText(existing);
            // A range equal to an existing entry's disables OK as well as setting the error.
            assertEquals(Messages.settingsAlreadyExistError, create.getErrorMessage());
            assertFalse(ok.isEnabled());
            // Closing instead of pressing OK saves nothing, which the count comparison after the
            // click confirms.
            create.close();
        });
        click(dialog.getShell(), Messages.add);
        assertEquals(tree(dialog).getItemCount(), saved().size());
        dialog.close();
    }
}
