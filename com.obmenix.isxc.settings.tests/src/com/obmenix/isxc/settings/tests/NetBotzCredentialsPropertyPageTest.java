/*
 * Adds, edits and removes appliance login entries on the server preferences page, and checks what
 * the device settings service stores after each step. saved turns the stored entries into range,
 * user and password, joined by commas in stored order, so a single string compares the whole list.
 * fill types into the editable fields of the entry dialog and returns the dialog's error. The last
 * part reopens the page to confirm the two remaining rows were kept.
 */
package com.obmenix.isxc.settings.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

import com.obmenix.isxc.settings.Messages;
import com.obmenix.isxc.settings.dialogs.BotAuthenticationSettingsDialog;
import com.obmenix.isxc.settings.model.device.IDeviceSettingsService;

public class NetBotzCredentialsPropertyPageTest {

    /**
     * JUnit Jupiter creates a new instance for each test method, so this lookup runs once per
     * test.
     */
    private final IDeviceSettingsService service = PlatformUI.getWorkbench().getService(IDeviceSettingsService.class);

    private String saved() {
        return service.getBotAuthenticationSettings().stream()
                .map(s -> s.getHostRange() + ' ' + s.getUsername() + ' ' + s.getPassword()).collect(Collectors.joining(","));
    }

    /** Sets host range, username, password and verification, and returns the error shown. */
    private static String fill(BotAuthenticationSettingsDialog dialog, String... values) {
        List<Text> texts = Ui.findAll(dialog.getShell(), Text.class);
        // Read-only fields are dropped so that indexes 0 to 3 line up with the four values fill
        // expects.
        texts.removeIf(t -> (t.getStyle() & SWT.READ_ONLY) != 0);
        // Only the first values.length fields are set and the rest keep their text. So fill(d,
        // range) changes the range alone, and later checks inherit the user and passwords typed
        // earlier.
        for (int i = 0; i < values.length; i++) {
            texts.get(i).setText(values[i]);
        }
        return dialog.getErrorMessage();
    }

    @Test
    public void credentialsAreAddedEditedAndRemoved() {
        PreferenceDialog dialog = Ui.openServer("netbotzcredentials");
        Control page = Ui.pageControl(dialog);
        Ui.whenOpen(BotAuthenticationSettingsDialog.class, d -> {
            // A new entry dialog opens with the required-fields error. The later fills reuse
            // earlier fields: the single existing host is checked with the user and matching
            // passwords from the line before.
            assertEquals(Messages.requiredFieldsError, d.getErrorMessage());
            assertEquals(Messages.passwordsDontMatchError, fill(d, "10.20.3.1-10.20.3.9", "ops", "s3cret", "secret"));
            assertEquals(Messages.badIpRangeError, fill(d, "10.20.3.9-10.20.3.1", "ops", "s3cret", "s3cret"));
            assertEquals(Messages.settingsAlreadyExistError, fill(d, "10.20.2.40"));
            // null means no error is shown, so OK may be pressed.
            assertEquals(null, fill(d, "10.20.3.1-10.20.3.9"));
            Ui.press(d.getShell(), IDialogConstants.OK_ID);
        });
        Ui.click(page, Messages.add);
        // The new entry is appended after the two entries already stored.
        assertEquals("10.20.1.1-10.20.1.254 nbadmin Paris-rack1,10.20.2.40 apc ups-room,10.20.3.1-10.20.3.9 ops s3cret", saved());

        Table table = Ui.find(page, Table.class, t -> true);
        table.setSelection(2);
        // setSelection sends no event, so the Selection notify is what lets the page see the
        // chosen row.
        table.notifyListeners(SWT.Selection, new Event());
        Ui.whenOpen(BotAuthenticationSettingsDialog.class, d -> {
            // Only range and username are set, so the password fields keep their values.
            fill(d, "10.20.3.1-10.20.3.9", "operator");
            Ui.press(d.getShell(), IDialogConstants.OK_ID);
        });
        Ui.click(page, Messages.edit);
        assertEquals("10.20.3.1-10.20.3.9", table.getItem(2).getText(0));
        assertEquals("operator", table.getItem(2).getText(1));

        table.setSelection(0);
        table.notifyListeners(SWT.Selection, new Event());
        // The confirmation is answered with its first button.
        Ui.whenOpen(MessageDialog.class, m -> Ui.press(m.getShell(), 0));
        Ui.click(page, Messages.remove);
        // The first entry is gone and the edited username is kept.
        assertEquals("10.20.2.40 apc ups-room,10.20.3.1-10.20.3.9 operator s3cret", saved());
        Ui.press(dialog.getShell(), IDialogConstants.OK_ID);

        // Reopening the page must show two rows, matching the saved list.
        dialog = Ui.openServer("netbotzcredentials");
        assertEquals(2, Ui.find(Ui.pageControl(dialog), Table.class, t -> true).getItemCount());
        Ui.press(dialog.getShell(), IDialogConstants.OK_ID);
    }
}
