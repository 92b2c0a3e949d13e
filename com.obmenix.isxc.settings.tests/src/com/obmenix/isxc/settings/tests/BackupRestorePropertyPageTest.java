/*
 * Drives the backup and restore property page through its widgets and checks the results both on
 * screen and in the workbench's IServerBackupService. The tests run in @Order sequence and share
 * server state. The first sets the backup password. The third adds a backup that the fifth edits
 * and removes. The sixth and seventh work on the backup present at start. Modal dialogs and
 * wizards are answered by handlers registered with Ui.whenOpen before the click that opens them,
 * and those handlers record titles, messages and button states in seen, which each test compares
 * with one expected list.
 */
package com.obmenix.isxc.settings.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import com.netbotz.model.backup.BackupEntry;
import com.netbotz.model.remoteresource.SmbRemoteResourceConfig;
import com.obmenix.isxc.client.server.ServerBackupService;
import com.obmenix.isxc.settings.Messages;
import com.obmenix.isxc.settings.adaptable.ServerSettingsPropertyPageAdaptable;
import com.obmenix.isxc.settings.dialogs.ChangeBackupPasswordDialog;
import com.obmenix.isxc.settings.model.backuprestore.IServerBackupService;

/** The server starts with one backup (to fs01.example.com/backups/isxc, Mon, Wed, Fri) and no backup password. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class BackupRestorePropertyPageTest {

    /**
     * Short weekday names indexed by Calendar day constants, where 1 is Sunday, so DAY[2], DAY[4]
     * and DAY[6] are Monday, Wednesday and Friday in the default locale; element 0 is not a day.
     */
    private static final String[] DAY = new DateFormatSymbols().getShortWeekdays();
    /**
     * The text the schedule column shows for the backup present at start; tests use it to find
     * that row.
     */
    private static final String MWF = DAY[2] + ", " + DAY[4] + ", " + DAY[6];
    /**
     * Entered both as a password and as its confirmation wherever the wizards ask for a pair.
     */
    private static final String PW = "Backup1!";
    /**
     * JFace dialogs store each button's id as its data, which is how enabled and Ui.press find
     * Next and Finish.
     */
    private static final int NEXT = IDialogConstants.NEXT_ID, FINISH = IDialogConstants.FINISH_ID;

    /**
     * The same service the page saves through, so tests check what was stored without reading the
     * table.
     */
    private final IServerBackupService service = PlatformUI.getWorkbench().getService(IServerBackupService.class);
    /**
     * Titles, error messages and enable states, in the order the handlers record them; under
     * JUnit's default per-method lifecycle every test starts with an empty list.
     */
    private final List<Object> seen = new ArrayList<>();
    /**
     * Set by open and closed at the end of each test, so the next test opens a fresh property
     * dialog.
     */
    private PreferenceDialog dialog;

    /**
     * Opens the backup/restore page for a server settings element built from an empty map and
     * returns the page's control, the root that every widget lookup searches.
     */
    private Control open() {
        dialog = Ui.openProperties(new ServerSettingsPropertyPageAdaptable(new HashMap<String, String>()), "com.obmenix.isxc.settings.backuprestore");
        return Ui.pageControl(dialog);
    }

    /**
     * Matches the label text exactly; Ui.find returns the first match under root.
     */
    private static Button button(Control root, String text) {
        return Ui.find(root, Button.class, b -> text.equals(b.getText()));
    }

    /**
     * Fails with the label as message if the button is disabled, so no listener runs for a click a
     * user could not make.
     */
    private static void click(Control root, String text) {
        Button button = button(root, text);
        assertTrue(button.isEnabled(), text);
        // Sends the selection straight to the listeners without changing the button's own state,
        // which is enough for push buttons.
        button.notifyListeners(SWT.Selection, new Event());
        Ui.pump();
    }

    /**
     * Read again after each page change, because each wizard page has its own control tree.
     */
    private static Control page(WizardDialog wizard) {
        return wizard.getCurrentPage().getControl();
    }

    /**
     * Finds a dialog button by the Integer id JFace stores as its data, not by its label.
     */
    private static boolean enabled(Control root, int id) {
        return Ui.find(root, Button.class, b -> Integer.valueOf(id).equals(b.getData())).isEnabled();
    }

    /**
     * Selects the first row that the predicate accepts, in the first table under root.
     */
    private static void select(Control root, Predicate<TableItem> row) {
        Table table = Ui.find(root, Table.class, t -> true);
        for (int i = 0; i < table.getItemCount(); i++) {
            if (row.test(table.getItem(i))) {
                // Table.setSelection sends no event, so the Selection notification is what makes
                // the page react to the new row.
                table.setSelection(i);
                table.notifyListeners(SWT.Selection, new Event());
                return;
            }
        }
        // A missing row fails the test here instead of leaving the previous selection in place.
        throw new AssertionError("no such row");
    }

    /**
     * Polls up to 100 times with 100 ms sleeps, about 10 seconds, calling Ui.pump between checks
     * so results that arrive later can reach the widgets.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            Ui.pump();
        }
        // The final check turns a timeout into an assertion failure instead of a silent return.
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Substring match over all labels, so a label may carry more text around the searched part.
     */
    private static boolean shows(Control root, String text) {
        return Ui.findAll(root, Label.class).stream().anyMatch(l -> l.getText().contains(text));
    }

    /** Notes the title of the next message dialog and presses its first button (OK, Yes). */
    private void answer() {
        // Tests call this just before the action that opens the dialog; index 0 is the dialog's
        // first button.
        Ui.whenOpen(MessageDialog.class, d -> {
            seen.add(d.getShell().getText());
            Ui.press(d.getShell(), 0);
        });
    }

    /**
     * Sets the first values.length text fields of the current page in widget order; later fields
     * keep their text, so a short array overwrites only a prefix.
     */
    private static void fill(WizardDialog wizard, String... values) {
        List<Text> fields = Ui.findAll(page(wizard), Text.class);
        for (int i = 0; i < values.length; i++) {
            fields.get(i).setText(values[i]);
        }
    }

    /**
     * Returns the first backup whose SMB location has this directory, or null; every entry is cast
     * to SmbRemoteResourceConfig, so an entry of another kind would throw here.
     */
    private BackupEntry backup(String directory) {
        return service.getBackups().stream()
                .filter(b -> directory.equals(((SmbRemoteResourceConfig) b.getRemoteResource()).getDirectory()))
                .findFirst().orElse(null);
    }

    /**
     * Add first warns that no backup password is set. The password dialog then rejects a blank
     * value and a mismatched pair, and accepts a matching one. The third test expects no warning,
     * so this one must run before it.
     */
    @Test
    @Order(1)
    public void addWarnsUntilTheBackupPasswordIsSetInItsDialog() {
        Control page = open();
        answer();
        click(page, Messages.backupAddButtonLabel);
        Ui.whenOpen(ChangeBackupPasswordDialog.class, d -> {
            List<Text> fields = Ui.findAll(d.getShell(), Text.class);
            // Only password-style fields are kept, so index 0 is the new password and index 1 its
            // confirmation, whatever other text fields the dialog has.
            fields.removeIf(t -> (t.getStyle() & SWT.PASSWORD) == 0);
            // A single space counts as blank: the error is passwordCannotBeBlank and OK stays
            // disabled.
            fields.get(0).setText(" ");
            seen.add(d.getErrorMessage());
            seen.add(enabled(d.getShell(), IDialogConstants.OK_ID));
            // With only the first field filled the pair differs, giving passwordsDontMatchError.
            fields.get(0).setText("pw1");
            seen.add(d.getErrorMessage());
            fields.get(1).setText("pw1");
            Ui.press(d.getShell(), IDialogConstants.OK_ID);
        });
        click(page, Messages.backupPasswordButtonLabel);
        // Order: the warning's title recorded by answer, then the blank error, OK disabled, then
        // the mismatch error.
        assertEquals(List.of(Messages.backupPasswordNotSetTitle, Messages.passwordCannotBeBlank, false, Messages.passwordsDontMatchError), seen);
        assertTrue(service.getBackupProperties().isPasswordSet());
        dialog.close();
    }

    /**
     * Row 0 is the backup present at start: host, full type, enabled, the Monday/Wednesday/Friday
     * schedule and idle state, with column 4 not checked; the location type, last scan and
     * progress appear in labels beside the table.
     */
    @Test
    @Order(2)
    public void listShowsTheBackupsWithTheirDetails() {
        Control page = open();
        TableItem row = Ui.find(page, Table.class, t -> true).getItem(0);
        assertEquals(List.of("fs01.example.com", Messages.backupTypeFull, Messages.backupEnabledYes, MWF, Messages.backupStateIdle),
                List.of(row.getText(0), row.getText(1), row.getText(2), row.getText(3), row.getText(5)));
        assertTrue(shows(page, "SMB") && shows(page, Messages.lastScanNever) && shows(page, Messages.backupPercentIdle));
        dialog.close();
    }

    /**
     * Adds a Windows share backup. Next and Finish stay disabled until the mount test has run, and
     * again after the security mode changes. The saved entry carries the chosen schedule.
     */
    @Test
    @Order(3)
    public void addTestsTheMountThenSavesTheBackupWithItsSchedule() throws InterruptedException {
        // Registered before the page opens; it runs when Add opens the wizard.
        Ui.whenOpen(WizardDialog.class, w -> {
            Ui.press(w.getShell(), NEXT); // Windows (SMB) is the default choice
            // Seven fields in page order, with the password entered twice.
            fill(w, "fs01.example.com", "backups", "added", "isxc", PW, PW, "EXAMPLE");
            // false means neither Next nor Finish is enabled before a mount test.
            seen.add(enabled(w.getShell(), NEXT) || enabled(w.getShell(), FINISH));
            answer();
            click(page(w), Messages.backupTestButtonLabel);
            // Picks the security mode from the combo whose items include that name.
            Ui.choose(Ui.find(page(w), Combo.class, c -> c.indexOf("ntlmssp") >= 0), "ntlmssp");
            seen.add(enabled(w.getShell(), NEXT) || enabled(w.getShell(), FINISH)); // another security mode is tested again
            answer();
            click(page(w), Messages.backupTestButtonLabel);
            Ui.press(w.getShell(), NEXT);
            // Turns the schedule on and ticks Monday, whose check box is labelled DAY[2].
            Ui.select(button(page(w), Messages.backupScheduleEnabledLabel), true);
            Ui.select(button(page(w), DAY[2]), true);
            Ui.press(w.getShell(), FINISH);
        });
        Control page = open();
        click(page, Messages.backupAddButtonLabel);
        // The service is polled for the new entry instead of being read right after Finish.
        waitFor(() -> backup("added") != null);
        BackupEntry added = backup("added");
        // No password warning is recorded because the first test set the password; both titles
        // come from mount test result dialogs.
        assertEquals(List.of(false, Messages.backupTestResultsDialogTitle, false, Messages.backupTestResultsDialogTitle), seen);
        // The cron's day-of-week field 2,6 matches the schedule column DAY[2], DAY[6]: Monday,
        // ticked above, plus Friday, which the test does not tick. The user name is the fourth
        // value filled.
        assertEquals(List.of("0 0 1 ? * 2,6", true, BackupEntry.BackupType.FULL, "isxc"), List.of(added.getCron(),
                added.isEnabled(), added.getBackupType(), ((SmbRemoteResourceConfig) added.getRemoteResource()).getUserName()));
        // select throws if no row shows Monday and Friday, so this checks that the table lists the
        // new backup.
        select(page, r -> r.getText(3).equals(DAY[2] + ", " + DAY[6]));
        dialog.close();
    }

    /**
     * Each field check on the Windows location page shows its error in turn, a valid set clears
     * it, and a failed mount test leaves Next disabled.
     */
    @Test
    @Order(4)
    public void windowsBackupPageChecksItsFieldsAndTheMountTest() {
        Ui.whenOpen(WizardDialog.class, w -> {
            Ui.press(w.getShell(), NEXT);
            // Puts text in the server field so the first step, which empties it, is a change.
            fill(w, "x");
            // Each step refills a prefix of the fields. The checks are a blank server, a share
            // with a space, a directory with a space, and differing passwords, then a valid set
            // whose error is null. An empty directory is accepted in the last two steps.
            String[][] steps = { { "" }, { "fs", "my share" }, { "fs", "share", "a b" }, { "fs", "share", "", "isxc", "a", "b" },
                    { "fs01.example.com", "backups", "", "isxc", "a", "a", "EXAMPLE" } };
            for (String[] step : steps) {
                fill(w, step);
                seen.add(w.getCurrentPage().getErrorMessage());
            }
            answer();
            click(page(w), Messages.backupTestButtonLabel); // the share's password is not "a"
            seen.add(w.getCurrentPage().getErrorMessage());
            seen.add(enabled(w.getShell(), NEXT));
            w.close();
        });
        click(open(), Messages.backupAddButtonLabel);
        // Nulls become "null" because List.of, which builds the expected list, cannot hold null.
        assertEquals(List.of(Messages.blankTextError, Messages.noSpaceInShareError, Messages.noSpaceInDirectoryError,
                Messages.passwordsDontMatchError, "null", Messages.backupTestResultsDialogTitle, Messages.backupTestFailureMessageShort, false),
                seen.stream().map(o -> o == null ? "null" : o).toList());
        dialog.close();
    }

    /**
     * With NFS chosen, a successful mount test enables both Next and Finish, and changing the NFS
     * version disables them again.
     */
    @Test
    @Order(4)
    public void nfsBackupPageTestsAnNfsMountThatAnotherVersionUndoes() {
        Ui.whenOpen(WizardDialog.class, w -> {
            // The test sets both radios itself, switching the old choice off and the new one on.
            Ui.select(button(page(w), Messages.repoTypeWindows), false);
            Ui.select(button(page(w), Messages.repoTypeNFS), true);
            Ui.press(w.getShell(), NEXT);
            fill(w, "nas01.example.com", "export/backups");
            answer();
            click(page(w), Messages.backupTestButtonLabel);
            seen.add(w.getCurrentPage().getErrorMessage());
            seen.add(enabled(w.getShell(), NEXT) && enabled(w.getShell(), FINISH));
            // Picks version 4 from the combo whose items include "4".
            Ui.choose(Ui.find(page(w), Combo.class, c -> c.indexOf("4") >= 0), "4");
            seen.add(enabled(w.getShell(), NEXT) || enabled(w.getShell(), FINISH));
            w.close();
        });
        click(open(), Messages.backupAddButtonLabel);
        // Order: the result dialog's title, no page error, both buttons enabled after the test,
        // neither after the version change.
        assertEquals(List.of(Messages.backupTestResultsDialogTitle, "null", true, false), seen.stream().map(o -> o == null ? "null" : o).toList());
        dialog.close();
    }

    /**
     * Changes the backup added by the third test into a configuration backup, then removes it
     * after confirmation.
     */
    @Test
    @Order(5)
    public void editChangesTheBackupAndRemoveDeletesIt() throws InterruptedException {
        Control page = open();
        select(page, r -> r.getText(3).equals(DAY[2] + ", " + DAY[6]));
        Ui.whenOpen(WizardDialog.class, w -> {
            // false: Back is disabled on the edit wizard's first page.
            seen.add(enabled(w.getShell(), IDialogConstants.BACK_ID));
            Ui.find(page(w), Combo.class, c -> c.indexOf(Messages.backupTypeConfig) >= 0).setText(Messages.backupTypeConfig);
            Ui.press(w.getShell(), FINISH);
        });
        click(page, Messages.backupEditButtonLabel);
        // Polls until the service holds the new type; the selected table row then shows it in
        // column 1.
        waitFor(() -> backup("added").getBackupType() == BackupEntry.BackupType.CONFIGURATION);
        Table table = Ui.find(page, Table.class, t -> true);
        assertEquals(Messages.backupTypeConfig, table.getSelection()[0].getText(1));

        // The row count before removal, so the check below holds however many backups exist.
        int rows = table.getItemCount();
        answer();
        click(page, Messages.backupRemoveButtonLabel);
        // false from the Back check, then the title of the remove confirmation, answered with its
        // first button.
        assertEquals(List.of(false, Messages.confirmationDialogTitle), seen);
        assertEquals(null, backup("added"));
        assertEquals(rows - 1, table.getItemCount());
        dialog.close();
    }

    /**
     * Starts the backup present at start and waits for success, then starts it again and stops it,
     * waiting for the canceled state.
     */
    @Test
    @Order(6)
    public void startRunsTheBackupAndStopCancelsIt() throws InterruptedException {
        Control page = open();
        select(page, r -> r.getText(3).equals(MWF));
        click(page, Messages.backupStartButtonLabel);
        // The in-progress label names the SMB location.
        assertTrue(shows(page, Messages.backupInProgressDescription + ": //fs01.example.com/backups/isxc"));
        waitFor(() -> shows(page, Messages.backupResultSucess));
        // Searching that location for restorable backups must find a data directory whose name
        // starts with backup_ and lacks isxc02, so it is not the backup set the seventh test
        // picks.
        assertTrue(service.searchForRestore(backup("isxc").getRemoteResource()).getDataDirs().keySet().stream()
                .anyMatch(f -> f.getName().startsWith("backup_") && !f.getName().contains("isxc02")));

        // The second run is stopped at once; the wait needs both a last result code of 2 on the
        // entry and the canceled label.
        click(page, Messages.backupStartButtonLabel);
        click(page, Messages.backupStopButtonLabel);
        waitFor(() -> backup("isxc").getLastResultInt() == 2 && shows(page, Messages.backupResultCanceled));
        dialog.close();
    }

    /**
     * A new location the server cannot reach keeps the wizard on its page. From the existing
     * location, a backup fails with the current password and is restored once its own password is
     * entered and two dialogs are answered.
     */
    @Test
    @Order(7)
    public void restoreSearchesTheLocationAndChecksThePassword() {
        Ui.whenOpen(WizardDialog.class, w -> {
            Button existing = button(page(w), Messages.restoreChooseLocationTypeExisting);
            Button other = button(page(w), Messages.restoreChooseLocationTypeNew);
            Ui.select(existing, false);
            Ui.select(other, true);
            Ui.press(w.getShell(), NEXT);
            // Six fields of the new Windows location page, in widget order.
            fill(w, "nowhere.example.com", "isxc", PW, PW, "EXAMPLE", "backups");
            answer();
            // answer records the error dialog's title; the page title recorded next shows where
            // the wizard stayed.
            Ui.press(w.getShell(), NEXT); // the server can't reach it: stays
            seen.add(w.getCurrentPage().getTitle());
            Ui.press(w.getShell(), IDialogConstants.BACK_ID);
            Ui.select(other, false);
            Ui.select(existing, true);
            Ui.press(w.getShell(), NEXT);
            // Picks the location row whose first column ends in /isxc.
            select(page(w), r -> r.getText().endsWith("/isxc"));
            Ui.press(w.getShell(), NEXT);
            // Picks the full backup whose fourth column is isxc02.
            select(page(w), r -> r.getText(3).equals("isxc02") && r.getText(0).equals(Messages.backupTypeFull));
            answer();
            Ui.press(w.getShell(), FINISH); // the current backup password is not this backup's
            // Ticks the page's first check box and enters PW in its first text field before Finish
            // is pressed again.
            Ui.select(Ui.find(page(w), Button.class, b -> (b.getStyle() & SWT.CHECK) != 0), true);
            Ui.find(page(w), Text.class, t -> true).setText(PW);
            // Records whether the dialog after Finish mentions another server; answer is
            // registered inside it before its first button is pressed, since that press opens the
            // confirmation.
            Ui.whenOpen(MessageDialog.class, d -> {
                seen.add(shows(d.getShell(), "another server"));
                answer();
                Ui.press(d.getShell(), 0);
            });
            Ui.press(w.getShell(), FINISH);
        });
        click(open(), Messages.backupRestoreButtonLabel);
        assertEquals(List.of(Messages.restoreFromErrorDialogTitle, Messages.restoreNewWindowsBackupLocationTitle, Messages.error, true,
                Messages.confirmationDialogTitle), seen);
        // The cast relies on the workbench service being a ServerBackupService; the expected value
        // is the location type and path followed by the chosen backup set's name.
        assertEquals("SMB//fs01.example.com/backups/isxc/backup_isxc02_20261130020000_8.1.4", ((ServerBackupService) service).getRestoredBackup());
        dialog.close();
    }
}
