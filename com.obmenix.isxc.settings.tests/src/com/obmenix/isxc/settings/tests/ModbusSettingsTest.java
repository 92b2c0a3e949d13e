/*
 * Drives the global Modbus settings page, the device scanner page with its edit dialog, and the
 * DDF update page with its Add DDF wizard, checking results through the workbench's
 * IModbusSettingsService. The tests rely on a fixed set of scanners and DDFs already held by that
 * service, and their saved edits stay in that shared service. Each preference dialog opens through
 * open with a page id suffix. Nested dialogs are answered by handlers registered before the click
 * that opens them.
 */
package com.obmenix.isxc.settings.tests;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.*;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

import com.netbotz.device.model.devscan.ModbusDeviceCommSettings;
import com.obmenix.isxc.settings.Messages;
import com.obmenix.isxc.settings.adaptable.ServerSettingsPropertyPageAdaptable;
import com.obmenix.isxc.settings.dialogs.EditModbusDeviceScannerDialog;
import com.obmenix.isxc.settings.model.modbus.IModbusSettingsService;
import com.obmenix.isxc.settings.propertyPages.server.composites.ScanTimeComposite;

/** The Modbus pages of Server Administration Settings, their scanner dialog and the Add DDF wizard. */
public class ModbusSettingsTest {

    /**
     * Looked up when the class loads, so the workbench must already be running by then.
     */
    private static final IModbusSettingsService SERVICE = PlatformUI.getWorkbench().getService(IModbusSettingsService.class);
    private static final int OK = IDialogConstants.OK_ID, NEXT = IDialogConstants.NEXT_ID;

    /**
     * Each call builds a new property element, so no state is shared between dialogs through it.
     */
    private static PreferenceDialog open(String page) {
        return Ui.openProperties(new ServerSettingsPropertyPageAdaptable(new HashMap<>()), "com.obmenix.isxc.settings." + page);
    }

    private static Button button(Control root, String text) {
        return Ui.find(root, Button.class, b -> text.equals(b.getText()));
    }

    private static Table table(Control root) {
        // A table that is not visible is skipped.
        return Ui.find(root, Table.class, Table::isVisible);
    }

    private static ModbusDeviceCommSettings scanner(String device) {
        // Matches on the encoded GUID; get() throws if no scanner has that id.
        return Arrays.stream(SERVICE.getModbusDeviceCommSettings()).filter(s -> s.getEncGUID().equals(device)).findFirst().get();
    }

    private static String rows(Table table, int column) {
        // Renders each row as its first column, "=", the chosen column and ";", so two rows give
        // "a=1;b=2;" and whole tables compare as one string.
        return Arrays.stream(table.getItems()).map(i -> i.getText(0) + "=" + i.getText(column) + ";").collect(Collectors.joining());
    }

    @Test
    public void scanIntervalAndOffsetAreSavedAndReadBack() {
        PreferenceDialog dialog = open("globalmodbussettings");
        ScanTimeComposite interval = Ui.find(Ui.pageControl(dialog), ScanTimeComposite.class, c -> true);
        // Fires the up arrow of the interval control once; the saved period of 315 below is what
        // that single step must produce.
        Ui.find(interval, Button.class, b -> (b.getStyle() & SWT.UP) != 0).notifyListeners(SWT.Selection, new Event());
        Ui.select(button(Ui.pageControl(dialog), Messages.scanOffsetFromStart), true);
        Ui.press(dialog.getShell(), OK);
        assertEquals(315, SERVICE.getModbusDefaultCommSettings().getPeriodicUpdate());
        assertTrue(SERVICE.getModbusDefaultCommSettings().getScanOffsetFromStart());

        // Reopening shows the values as read back from the service, not as left on the closed
        // page.
        dialog = open("globalmodbussettings");
        interval = Ui.find(Ui.pageControl(dialog), ScanTimeComposite.class, c -> true);
        assertEquals(315, interval.getSelection());
        assertTrue(button(Ui.pageControl(dialog), Messages.scanOffsetFromStart).getSelection());
        Ui.press(dialog.getShell(), IDialogConstants.CANCEL_ID);
    }

    @Test
    public void editedScannersAreSavedAndShownAgain() {
        PreferenceDialog dialog = open("modbusdevicescanners");
        Control page = Ui.pageControl(dialog);
        // Column 1 holds each scanner's slave address.
        assertEquals("10.0.3.51=1;10.0.3.60=1;10.0.3.60=2;", rows(table(page), 1)); // not the device the user may not configure
        Text filter = Ui.find(page, Text.class, t -> (t.getStyle() & SWT.SEARCH) != 0);
        // The search filter leaves two rows; clearing it restores the full list for the picks
        // below.
        filter.setText("chiller");
        Ui.pump();
        assertEquals(2, table(page).getItemCount());
        filter.setText("");

        Ui.pick(table(page), "10.0.3.51", true);
        Ui.whenOpen(EditModbusDeviceScannerDialog.class, edit -> {
            assertEquals("Schneider PM5560", Ui.after(edit.getShell(), Messages.modbusDDF, Text.class).getText());
            Ui.after(edit.getShell(), Messages.slaveAddress, Combo.class).select(6);
            Ui.after(edit.getShell(), Messages.portTitle, Text.class).setText("5020");
            Ui.press(edit.getShell(), OK);
        });
        Ui.click(page, Messages.editScanner);
        ModbusDeviceCommSettings pm = scanner("modbus-pm-1");
        // The host is unchanged, combo index 6 is saved as slave address 7, and the port as 5020.
        assertEquals("10.0.3.51 7 5020", pm.getHost() + " " + pm.getSlaveAddress() + " " + pm.getPort());

        Ui.pick(table(page), "10.0.3.51", false);
        // setChecked fires no event, so a selection event is sent by hand; Edit must then be
        // enabled for the several checked rows.
        Arrays.stream(table(page).getItems()).filter(i -> i.getText(0).equals("10.0.3.60")).forEach(i -> i.setChecked(true));
        table(page).notifyListeners(SWT.Selection, new Event());
        assertTrue(button(page, Messages.editScanner).isEnabled());
        Ui.whenOpen(EditModbusDeviceScannerDialog.class, edit -> { // several: no address fields
            assertFalse(Ui.findAll(edit.getShell(), Label.class).stream().anyMatch(l -> Messages.slaveAddress.equals(l.getText())));
            // A retries value set once is applied to every scanner being edited.
            Ui.after(edit.getShell(), Messages.retries, Spinner.class).setSelection(4);
            Ui.press(edit.getShell(), OK);
        });
        Ui.click(page, Messages.editScanner);
        assertEquals("4 4", scanner("modbus-ch-1").getRetries() + " " + scanner("modbus-ch-2").getRetries());
        Ui.press(dialog.getShell(), OK);

        dialog = open("modbusdevicescanners");
        // After reopening, the first row shows its new address 7 while the others keep 1 and 2.
        assertEquals("10.0.3.51=7;10.0.3.60=1;10.0.3.60=2;", rows(table(Ui.pageControl(dialog)), 1));
        Ui.press(dialog.getShell(), OK);
    }

    @Test
    public void badPortOrAddressIsRefusedWithItsError() {
        // Built directly on a one-scanner list, without the page, to test only the dialog's own
        // checks.
        EditModbusDeviceScannerDialog dialog = new EditModbusDeviceScannerDialog(Ui.shell(), new ArrayList<>(Arrays.asList(scanner("modbus-ch-2"))));
        dialog.setBlockOnOpen(false);
        dialog.open();
        Shell shell = dialog.getShell();
        Text port = Ui.after(shell, Messages.portTitle, Text.class), ip = Ui.after(shell, Messages.scannerIpAddress, Text.class);
        // Each of these ports must be refused with the port error; 0 and 65536 lie outside 1 to
        // 65535.
        for (String bad : new String[] { "0", "80", "65536" }) {
            port.setText(bad);
            Ui.refused(dialog, Messages.snmpInvalidPortError);
        }
        // A valid port is restored so the next refusal can come only from the address.
        port.setText("502");
        // Three octets do not make a valid IPv4 address.
        ip.setText("10.0.3");
        Ui.refused(dialog, Messages.invalidIPError);
        ip.setText("10.0.3.60");
        Ui.after(shell, Messages.slaveAddress, Combo.class).select(0); // Chiller 1's address on the same gateway
        Ui.refused(dialog, Messages.scannerAddressConflict);
        // None of the refused presses changed the scanner's saved address.
        assertEquals(2, scanner("modbus-ch-2").getSlaveAddress());
        dialog.close();
    }

    @Test
    public void scannersInMinutesAndInSecondsAreEditedTogether() {
        // A new scanner and an existing one are edited together; choosing 5 in the interval combo
        // must save 300 as the periodic update of both.
        ModbusDeviceCommSettings minutes = new ModbusDeviceCommSettings("modbus-minutes", "pm5560", false, 0), seconds = scanner("modbus-ch-2");
        EditModbusDeviceScannerDialog dialog = new EditModbusDeviceScannerDialog(Ui.shell(), new ArrayList<>(Arrays.asList(minutes, seconds)));
        dialog.setBlockOnOpen(false);
        dialog.open();
        Ui.choose(Ui.after(dialog.getShell(), Messages.scannerScanInterval, Combo.class), "5");
        // The finally closes the dialog even if pressing OK throws, so it is not left open for
        // later tests.
        try {
            Ui.press(dialog.getShell(), OK);
        } finally {
            dialog.close();
        }
        assertEquals("300 300", minutes.getPeriodicUpdate() + " " + seconds.getPeriodicUpdate());
    }

    /**
     * Builds a minimal DDF document: one device with one register at the given address, with the
     * revision written as its version.
     */
    private static String ddf(String id, String name, int revision, String address) {
        return "<APC_DDF ddfid='" + id + "' ddfname='" + name + "' ddfversion='" + revision
                + "'><device deviceid='" + id + "'><register ruleid='r' address='" + address + "'/></device></APC_DDF>";
    }

    /**
     * Writes each DDF as its own entry, d0.xml, d1.xml and so on; the stream is closed before
     * returning so the zip is complete.
     */
    private static Path zip(Path dir, String name, String... ddfs) throws IOException {
        Path zip = dir.resolve(name);
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip))) {
            for (int i = 0; i < ddfs.length; i++) {
                out.putNextEntry(new ZipEntry("d" + i + ".xml"));
                out.write(ddfs[i].getBytes());
            }
        }
        return zip;
    }

    @Test
    public void ddfsOfTheUpdateSiteOrOfAFileAreChosenAndInstalled() throws IOException {
        Path dir = Files.createTempDirectory("ddf");
        // The update site is a local zip given as a file URI and holds one DDF not yet installed.
        SERVICE.setUpdateUrl(zip(dir, "site.zip", ddf("acme_crah", "Acme CRAH", 1, "40001")).toUri().toString());
        // The file holds a new DDF, a newer revision of an installed one, one the wizard marks
        // invalid, and an older revision of another installed one.
        Path file = zip(dir, "ddfs.zip", ddf("acme_ups", "Acme UPS", 3, "100"), ddf("pm5560", "Schneider PM5560", 5, "3000"),
                ddf("bad", "Bad Registers", 1, "70000"), ddf("acme_chiller", "Acme Chiller", 1, "1"));
        PreferenceDialog dialog = open("modbusddfupdate");
        Control page = Ui.pageControl(dialog);
        Button remove = button(page, Messages.remove);
        // Remove is enabled for one installed DDF and disabled for the other.
        Ui.pick(table(page), "Acme Transfer Switch", false);
        assertTrue(remove.isEnabled());
        Ui.pick(table(page), "Schneider PM5560", false);
        assertFalse(remove.isEnabled());
        Ui.pick(table(page), "Acme Transfer Switch", false);
        Ui.click(page, Messages.remove);
        // Column 1 shows each installed DDF's revision.
        assertEquals("Acme Chiller=2;Schneider PM5560=4;", rows(table(page), 1));

        AtomicBoolean done = new AtomicBoolean();
        Ui.whenOpen(WizardDialog.class, wizard -> {
            Shell shell = wizard.getShell();
            Ui.press(shell, NEXT); // from the update site
            // The update site's single DDF is listed with status New in column 2.
            assertEquals("Acme CRAH=New;", rows(table(shell), 2));
            Ui.press(shell, IDialogConstants.BACK_ID);
            Ui.select(button(shell, Messages.getDDFsFromFile), true);
            Ui.select(button(shell, Messages.getDDFsFromWeb), false);
            Ui.press(shell, NEXT); // no file chosen
            // Next with no file chosen stays on the page and shows the select-file error.
            assertEquals(Messages.selectFileMessage, ((WizardPage) wizard.getCurrentPage()).getErrorMessage());
            // The only bordered Text on this step is the file path field.
            Ui.find(shell, Text.class, t -> (t.getStyle() & SWT.BORDER) != 0).setText(file.toString());
            Ui.press(shell, NEXT);
            Table ddfs = table(shell); // the older Acme Chiller is left out
            assertEquals("Acme UPS=New;Bad Registers=Invalid;Schneider PM5560=Updated;", rows(ddfs, 2));
            // Clicking the version column header sorts rows by revision, ascending: 1, 3, 5.
            ddfs.getColumn(1).notifyListeners(SWT.Selection, new Event()); // by version
            assertEquals("Bad Registers=1;Acme UPS=3;Schneider PM5560=5;", rows(ddfs, 1));
            Ui.pick(ddfs, "Bad Registers", true);
            // While the invalid DDF is picked, the page cannot complete.
            assertFalse(wizard.getCurrentPage().isPageComplete());
            Ui.pick(ddfs, "Acme UPS", true);
            Ui.pick(ddfs, "Schneider PM5560", true);
            Ui.press(shell, NEXT);
            // The summary step lists the two chosen DDFs with an empty column 1.
            assertEquals("Acme UPS=;Schneider PM5560=;", rows(table(shell), 1));
            // Set only after every check in the handler has passed, so the assertion after the
            // click proves the whole wizard ran.
            done.set(true);
            Ui.press(shell, IDialogConstants.FINISH_ID);
        });
        Ui.click(page, Messages.addDDFFile);
        assertTrue(done.get());
        // The remaining installed DDF keeps revision 2, the new one arrives at 3, and the updated
        // one moves from 4 to 5.
        assertEquals("Acme Chiller=2;Acme UPS=3;Schneider PM5560=5;", rows(table(page), 1));
        Ui.press(dialog.getShell(), OK);
    }
}
