/*
 * Checks the storage repositories page's three tabs. Repositories are added, edited, removed and
 * set to remote-only with migration; purge thresholds are validated and saved, and a manual purge
 * is run; the disk array status is shown for enterprise servers. Work the repository service
 * finishes later is awaited by polling its state. Message boxes are answered by registering an
 * answer before the click that raises them, and the label texts of each answered box are collected
 * for checks.
 */
package com.obmenix.isxc.settings.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

import com.netbotz.model.remoteresource.SmbRemoteResourceConfig;
import com.netbotz.model.repository.FileRepositoryConfig;
import com.netbotz.model.repository.RepositoryInfo;
import com.obmenix.isxc.settings.Messages;
import com.obmenix.isxc.settings.adaptable.ServerSettingsPropertyPageAdaptable;
import com.obmenix.isxc.settings.model.repositories.IRepositoryService;
import com.obmenix.isxc.settings.propertyPages.server.composites.repositories.RepositoriesComposite.RepositoryWizardDialog;
import com.obmenix.isxc.widgetutils.CalendarDialog;

public class StorageRepositoriesPropertyPageTest {

    private static final String PAGE = "com.obmenix.isxc.settings.storagerepositories";
    /**
     * 2^30 bytes, so 500 * GB is 536870912000.
     */
    private static final long GB = 1L << 30;
    /**
     * The mount failure text that a failed connection test must show.
     */
    private static final String DENIED = "mount error(13): Permission denied: //fs01.example.com/repository";
    private final IRepositoryService service = PlatformUI.getWorkbench().getService(IRepositoryService.class);

    private static PreferenceDialog open() {
        return Ui.openProperties(new ServerSettingsPropertyPageAdaptable(new HashMap<String, String>()), PAGE);
    }

    private static Control tab(PreferenceDialog dialog, int i) {
        return Ui.find(Ui.pageControl(dialog), TabFolder.class, t -> true).getItem(i).getControl();
    }

    private static Button button(Control root, String text) {
        return Ui.find(root, Button.class, b -> text.equals(b.getText()));
    }

    /**
     * notifyListeners doesn't change a check box or radio button, so its selection is toggled
     * first to match a real click; other controls only get the Selection event.
     */
    private static void click(Control control) {
        if (control instanceof Button b && (b.getStyle() & (SWT.CHECK | SWT.RADIO)) != 0) {
            b.setSelection(!b.getSelection());
        }
        control.notifyListeners(SWT.Selection, new Event());
        Ui.pump();
    }

    /**
     * Finds a button by the JFace button id kept in its data and reports whether it is enabled.
     */
    private static boolean enabled(Control root, int buttonId) {
        return Ui.find(root, Button.class, b -> Integer.valueOf(buttonId).equals(b.getData())).isEnabled();
    }

    /** Answers the next message dialog (0 Yes/OK, 1 No); gives its texts. */
    private static List<String> answer(int button) {
        // The list is returned at once and filled only when the box appears, so read it after the
        // click that opens the box.
        List<String> seen = new ArrayList<>();
        Ui.whenOpen(MessageDialog.class, d -> {
            Ui.findAll(d.getShell(), Label.class).forEach(l -> seen.add(l.getText()));
            Ui.press(d.getShell(), button);
        });
        return seen;
    }

    /**
     * The wizard's steps are registered before the click that opens it.
     */
    private static void wizard(Control button, Consumer<RepositoryWizardDialog> steps) {
        Ui.whenOpen(RepositoryWizardDialog.class, steps);
        click(button);
    }

    /**
     * Gives the current page's error followed by "+finish" when Finish is enabled, e.g.
     * "null+finish" for a page with no error that can finish.
     */
    private static String error(RepositoryWizardDialog w) {
        return ((WizardPage) w.getCurrentPage()).getErrorMessage() + (enabled(w.getShell(), IDialogConstants.FINISH_ID) ? "+finish" : "");
    }

    /**
     * Checks up to 250 times at 20 ms, about 5 seconds, then asserts the condition so a timeout
     * fails the test.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            Ui.pump();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Finds a repository by label in the service's current list; null when none has that label.
     */
    private RepositoryInfo repo(String name) {
        return service.getRepositories().stream().filter(r -> r.getConfig().getLabel().equals(name)).findFirst().orElse(null);
    }

    /** Selects the row of that name; no row when none has it. */
    private static void select(Control repos, String name) {
        Table table = Ui.find(repos, Table.class, t -> true);
        table.deselectAll();
        for (int i = 0; i < table.getItemCount(); i++) {
            if (table.getItem(i).getText(0).equals(name)) {
                // setSelection replaces the selection, so if several rows share the name the last
                // one stays selected.
                table.setSelection(i);
            }
        }
        // The event is sent even with nothing selected, so the page also sees an empty selection.
        table.notifyListeners(SWT.Selection, new Event());
    }

    @Test
    public void windowsRepositoryIsAddedWithItsChecksAndRemoved() throws InterruptedException {
        PreferenceDialog dialog = open();
        Control repos = tab(dialog, 0);
        List<String> seen = new ArrayList<>();
        wizard(button(repos, Messages.repoAddButtonLabel), w -> {
            Ui.press(w.getShell(), IDialogConstants.NEXT_ID); // Windows is the default
            Control page = w.getCurrentPage().getControl();
            List<Text> t = Ui.findAll(page, Text.class); // name, server, share, dir, user, pw, verify, domain, max cap
            t.get(0).setText("archive NAS");
            // The lower-case "archive NAS" is refused as a duplicate, so the name check must match
            // "Archive NAS" regardless of case.
            seen.add(error(w));
            t.get(0).setText("");
            seen.add(error(w));
            // The first eight fields are filled in order; the password "wrong" differs from the
            // verify value, giving the mismatch error.
            String[] values = { "Scratch", "fs01.example.com", "repository", "", "admin", "wrong", "Repo1!", "EXAMPLE" };
            for (int i = 0; i < 8; i++) {
                t.get(i).setText(values[i]);
            }
            seen.add(error(w));
            t.get(5).setText("Repo1!");
            // The first connection test is answered with button 0 and must show the mount error
            // among its labels.
            List<String> failed = answer(0);
            click(button(page, Messages.repoTestButtonLabel));
            seen.add(failed.contains(DENIED) + error(w));
            // With the user changed, the second test succeeds and fills the max capacity field
            // with 800, after which the page has no error and can finish.
            t.get(4).setText("isxc");
            answer(0);
            click(button(page, Messages.repoTestButtonLabel));
            seen.add(t.get(8).getText() + error(w));
            t.get(8).setText("500");
            Ui.press(w.getShell(), IDialogConstants.FINISH_ID);
        });
        // In order: the duplicate, blank and mismatch errors, then whether the failed test showed
        // the mount error joined to the page state, then the filled capacity joined to it.
        assertEquals(List.of(Messages.repoDuplicateNameError, Messages.blankTextError, Messages.passwordsDontMatchError,
                "true" + DENIED, "800null+finish"), seen);
        // The add finishes later, so the check waits for both the service entry and a third table
        // row.
        await(() -> repo("Scratch") != null && Ui.find(repos, Table.class, t -> true).getItemCount() == 3);
        FileRepositoryConfig added = (FileRepositoryConfig) repo("Scratch").getConfig();
        assertEquals("repository", ((SmbRemoteResourceConfig) added.getRemoteResource()).getShare());
        // The typed 500 is stored in bytes as 500 * GB.
        assertEquals(500 * GB, added.getMaxCapacity());

        select(repos, "Local");
        // With Local selected, Remove is disabled.
        assertFalse(button(repos, Messages.repoRemoveButtonLabel).isEnabled());
        List<String> asked = answer(0); // for the Remove below: the Delete key asks nothing on Local or on no row
        Event delete = new Event();
        delete.keyCode = SWT.DEL;
        Ui.find(repos, Table.class, t -> true).notifyListeners(SWT.KeyDown, delete);
        assertEquals(List.of(), asked);
        // The Delete key with no row selected must raise no box either; the registered answer
        // still waits for the Remove click below.
        select(repos, "");
        Ui.find(repos, Table.class, t -> true).notifyListeners(SWT.KeyDown, delete);
        select(repos, "Scratch");
        click(button(repos, Messages.repoRemoveButtonLabel));
        await(() -> repo("Scratch") == null);
        Ui.press(dialog.getShell(), IDialogConstants.OK_ID);
    }

    @Test
    public void nfsRepositoryIsEditedWithCapacityChecks() throws InterruptedException {
        PreferenceDialog dialog = open();
        Control repos = tab(dialog, 0);
        select(repos, "Archive NAS");
        List<String> seen = new ArrayList<>();
        wizard(button(repos, Messages.repoEditButtonLabel), w -> {
            List<Text> t = Ui.findAll(w.getCurrentPage().getControl(), Text.class); // name, server, share, dir, max cap
            // The field first shows 2, and the page can finish.
            seen.add(t.get(4).getText() + error(w));
            // 0.1 is too small, "much" isn't a number and a blank is refused; 2.5 is accepted and
            // saved as 2.5 × 1024 = 2560 GB, so the field counts in units of 1024 GB.
            for (String value : new String[] { "0.1", "much", "", "2.5" }) {
                t.get(4).setText(value);
                seen.add(error(w));
            }
            Ui.press(w.getShell(), IDialogConstants.FINISH_ID);
        });
        assertEquals(List.of("2null+finish", Messages.repoMaxCapTooSmallMessage, Messages.repoMacCapNotNumberMessage,
                Messages.repoMaxCapErrorMessage, "null+finish"), seen);
        await(() -> repo("Archive NAS").getConfig().getMaxCapacity() == 2560 * GB);
        Ui.press(dialog.getShell(), IDialogConstants.OK_ID);
    }

    @Test
    public void remoteOnlyIsSetAndLocalDataMigrated() throws InterruptedException {
        PreferenceDialog dialog = open();
        Control repos = tab(dialog, 0);
        Button remoteOnly = button(repos, Messages.repoUseRemoteLabel);
        Button migrate = button(repos, Messages.repoMigrateToRemoteLabel);
        // Answering No to the remote-only question leaves the box unchecked and the setting off;
        // answering Yes turns it on and enables Migrate.
        answer(1);
        click(remoteOnly);
        assertFalse(remoteOnly.getSelection());
        assertFalse(service.getRepositorySettings().isLocalRepositoryCacheOnly());
        answer(0);
        click(remoteOnly);
        assertTrue(service.getRepositorySettings().isLocalRepositoryCacheOnly());
        assertTrue(migrate.isEnabled());
        select(repos, ""); // the migration's updates come with no row selected
        answer(0);
        click(migrate);
        // While migrating, remote-only can't be changed.
        assertFalse(remoteOnly.isEnabled());
        // Migration is done when the service says so and Local holds no surv data; Archive NAS
        // must then hold at least 680 GB of it.
        await(() -> !service.getRepositorySettings().isMigrating() && repo("Local").getUsageDetail().get("surv") == 0);
        assertTrue(repo("Archive NAS").getUsageDetail().get("surv") >= 680 * GB);
        Ui.press(dialog.getShell(), IDialogConstants.OK_ID);
    }

    @Test
    public void autoPurgeValuesAreCheckedAndSavedOnOk() {
        PreferenceDialog dialog = open();
        List<Spinner> s = Ui.findAll(tab(dialog, 1), Spinner.class); // begin, end, warning
        // Each case is begin, end, warning: end 60 over begin 50 is refused, a warning of 70 with
        // begin 50 and end 30 is refused, and 50, 30, 40 passes.
        int[][] cases = { { 50, 60, 55 }, { 50, 30, 70 }, { 50, 30, 40 } };
        List<String> errors = new ArrayList<>();
        for (int[] c : cases) {
            for (int i = 0; i < 3; i++) {
                s.get(i).setSelection(c[i]);
                // Modify is sent after each value so the page validates it.
                s.get(i).notifyListeners(SWT.Modify, new Event());
            }
            // Each result joins the page error with whether OK is enabled, e.g. "nulltrue" for the
            // valid case.
            errors.add(((PreferencePage) dialog.getSelectedPage()).getErrorMessage() + enabled(dialog.getShell(), IDialogConstants.OK_ID));
        }
        assertEquals(List.of(Messages.repoEndPurgeGreaterThanBeginError + false, Messages.repoWarnPurgeValueError + false, "nulltrue"), errors);
        // OK raises a box, answered with button 0.
        answer(0);
        Ui.press(dialog.getShell(), IDialogConstants.OK_ID);
        // The end value of 30 is saved as the low water ratio 0.3.
        assertEquals(0.3, service.getRepositorySettings().getPurgeConfiguration().getLowWater(), 1e-9);

        dialog = open();
        s = Ui.findAll(tab(dialog, 1), Spinner.class);
        assertEquals(List.of(50, 30, 40), List.of(s.get(0).getSelection(), s.get(1).getSelection(), s.get(2).getSelection()));
        Ui.press(dialog.getShell(), IDialogConstants.CANCEL_ID);
    }

    @Test
    public void manualPurgeRunsUpToTheChosenDate() throws InterruptedException {
        PreferenceDialog dialog = open();
        Control purge = tab(dialog, 1);
        DateTime date = Ui.find(purge, DateTime.class, d -> true);
        Button run = button(purge, Messages.repoManualRunPurgeLabel);
        Calendar later = Calendar.getInstance();
        later.add(Calendar.DAY_OF_MONTH, 3);
        // A date three days ahead is refused with the too-late error, and Run is disabled.
        date.setDate(later.get(Calendar.YEAR), later.get(Calendar.MONTH), later.get(Calendar.DAY_OF_MONTH));
        click(date);
        assertEquals(Messages.repoDateTooLateError, ((PreferencePage) dialog.getSelectedPage()).getErrorMessage());
        assertFalse(run.isEnabled());

        for (int[] day : new int[][] { { Calendar.JUNE, 10 }, { Calendar.MAY, 31 } }) { // a 31st picked while June shows
            Ui.whenOpen(CalendarDialog.class, c -> {
                Ui.find(c.getShell(), DateTime.class, d -> true).setDate(2026, day[0], day[1]);
                Ui.press(c.getShell(), IDialogConstants.OK_ID);
            });
            // The button with an image opens the calendar dialog; the date chosen there must land
            // in the page's date widget unchanged.
            click(Ui.find(purge, Button.class, b -> b.getImage() != null));
            assertEquals(List.of(2026, day[0], day[1]), List.of(date.getYear(), date.getMonth(), date.getDay()));
        }
        assertTrue(run.isEnabled());

        List<String> none = answer(0);
        // Running with no data type chosen shows the none-selected message instead of purging.
        click(run);
        assertTrue(none.contains(Messages.repoManualPurgeNoneSelectedMessage));
        long sensor = repo("Archive NAS").getUsageDetail().get("sensor2");
        // Ticking the sensor data type and running again must lower Archive NAS's sensor2 usage
        // once the purge ends.
        click(button(purge, Messages.repoDataUtilizationSensor));
        answer(0);
        click(run);
        await(() -> !service.getRepositorySettings().isPurging() && repo("Archive NAS").getUsageDetail().get("sensor2") < sensor);
        Ui.press(dialog.getShell(), IDialogConstants.OK_ID);
    }

    @Test
    public void diskArrayTabShowsTheStatusOnEnterpriseServers() {
        // The server grade is set through this system property and cleared in finally, so later
        // tests don't see it.
        System.setProperty("isxc.server.grade", "ENTERPRISE");
        try {
            PreferenceDialog dialog = open();
            List<String> texts = new ArrayList<>();
            Ui.findAll(tab(dialog, 2), Label.class).forEach(l -> texts.add(l.getText()));
            // Label 1 holds the array status, and labels 2 to 7 pair each drive with its state.
            assertTrue(texts.get(1).startsWith("Rebuilding ("), texts.toString());
            assertEquals(List.of("Drive 0:", "Normal", "Drive 1:", "Normal", "Drive 2:", "Rebuilding"), texts.subList(2, 8));
            Ui.press(dialog.getShell(), IDialogConstants.OK_ID);
        } finally {
            System.clearProperty("isxc.server.grade");
        }
    }
}
