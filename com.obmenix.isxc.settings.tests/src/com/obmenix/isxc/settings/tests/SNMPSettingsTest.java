/*
 * Exercises the SNMP server settings pages and the dialogs and wizard they open, checking each
 * change both in the widgets and in the workbench's device scanner service. Each page is opened in
 * a properties dialog over a server settings adaptable built on an empty map. The helpers below
 * locate buttons, tables and scanners so the tests can drive the UI and then read the saved model
 * back. Scanners, DDFs and user OIDs saved by one test stay in the service, and several tests
 * reopen a page to prove the saved values reach the widgets again.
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
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.*;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

import com.netbotz.device.model.devscan.SNMPDeviceCommSettings;
import com.obmenix.isxc.settings.Messages;
import com.obmenix.isxc.settings.adaptable.ServerSettingsPropertyPageAdaptable;
import com.obmenix.isxc.settings.dialogs.DDFUpdateTestSettingsDialog;
import com.obmenix.isxc.settings.dialogs.EditDeviceScannerDialog;
import com.obmenix.isxc.settings.dialogs.SupplementalOIDDialog;
import com.obmenix.isxc.settings.model.device.scanning.IDeviceScannerService;
import com.obmenix.isxc.settings.model.device.scanning.ScanOID;
import com.obmenix.isxc.settings.propertyPages.server.composites.ScanTimeComposite;

/** The SNMP settings pages (the SNMP Settings menu item) and their dialogs and wizard. */
public class SNMPSettingsTest {

    /**
     * Looked up once from the workbench when the class loads, so the workbench must already be
     * running; every test reads saved state through this one service.
     */
    private static final IDeviceScannerService SERVICE = PlatformUI.getWorkbench().getService(IDeviceScannerService.class);
    private static final int OK = IDialogConstants.OK_ID, NEXT = IDialogConstants.NEXT_ID;

    /**
     * Page ids are the plug-in prefix plus a short name, so "globalsnmpsettings" selects
     * com.obmenix.isxc.settings.globalsnmpsettings.
     */
    private static PreferenceDialog open(String page) {
        return Ui.openProperties(new ServerSettingsPropertyPageAdaptable(new HashMap<>()), "com.obmenix.isxc.settings." + page);
    }

    /**
     * Matches a dialog button by its id, which JFace dialogs keep as an Integer in the button's
     * data; boxing the id lets equals compare it with that data.
     */
    private static Button button(Control root, int id) {
        return Ui.find(root, Button.class, b -> Integer.valueOf(id).equals(b.getData()));
    }

    /**
     * Matches by exact label text, so a label carrying a mnemonic ampersand would not match.
     */
    private static Button button(Control root, String text) {
        return Ui.find(root, Button.class, b -> text.equals(b.getText()));
    }

    /**
     * Only a visible table is accepted, so tables on hidden wizard pages or tabs are passed over.
     */
    private static Table table(Control root) {
        return Ui.find(root, Table.class, Table::isVisible);
    }

    /**
     * Looks a scanner up by its encoded GUID among the service's current settings; get throws
     * NoSuchElementException when no scanner has that id.
     */
    private static SNMPDeviceCommSettings scanner(String device) {
        return Arrays.stream(SERVICE.getSNMPDeviceCommSettings()).filter(s -> s.getEncGUID().equals(device)).findFirst().get();
    }

    @Test
    public void scanIntervalAndOffsetAreSavedAndReadBack() {
        PreferenceDialog dialog = open("globalsnmpsettings");
        ScanTimeComposite interval = Ui.find(Ui.pageControl(dialog), ScanTimeComposite.class, c -> true);
        // Firing Selection on the button with the UP style steps the interval once, as a click on
        // the up arrow would.
        Ui.find(interval, Button.class, b -> (b.getStyle() & SWT.UP) != 0).notifyListeners(SWT.Selection, new Event());
        Ui.select(button(Ui.pageControl(dialog), Messages.scanOffsetFromStart), true);
        Ui.press(dialog.getShell(), OK);
        assertEquals(315, SERVICE.getSNMPDefaultCommSettings().getPeriodicUpdate()); // 5 min and a step of 15 s
        assertTrue(SERVICE.getSNMPDefaultCommSettings().getScanOffsetFromStart());

        dialog = open("globalsnmpsettings");
        interval = Ui.find(Ui.pageControl(dialog), ScanTimeComposite.class, c -> true);
        // The saved 315 seconds comes back as hours, minutes and seconds: 315 = 5 × 60 + 15, shown
        // as 00:05:15.
        assertEquals("00:05:15", Ui.find(interval, Text.class, t -> true).getText());
        assertTrue(button(Ui.pageControl(dialog), Messages.scanOffsetFromStart).getSelection());
        // Out-of-range values are clamped rather than refused: 10 reads back as 30 and 5000 as
        // 3600.
        interval.setSelection(10); // from 30 s to an hour
        assertEquals(30, interval.getSelection());
        interval.setSelection(5000);
        assertEquals(3600, interval.getSelection());
        Ui.press(dialog.getShell(), IDialogConstants.CANCEL_ID);
    }

    @Test
    public void editedScannerIsSavedAndShownAgain() {
        PreferenceDialog dialog = open("devicescanners");
        Control page = Ui.pageControl(dialog);
        assertEquals(3, table(page).getItemCount()); // not the device the user may not configure
        Text filter = Ui.find(page, Text.class, t -> (t.getStyle() & SWT.SEARCH) != 0);
        // Filtering by "room b" narrows the three rows to one, and the status label must then read
        // "1 of 3 scanners shown".
        filter.setText("room b");
        Ui.pump();
        assertEquals(1, table(page).getItemCount());
        Ui.find(page, Label.class, l -> "1 of 3 scanners shown".equals(l.getText()));
        // Clearing the filter brings all rows back so the address below can be picked.
        filter.setText("");

        Ui.pick(table(page), "10.0.1.21", true);
        // The edit dialog's steps are set before the Edit click that opens it.
        Ui.whenOpen(EditDeviceScannerDialog.class, edit -> {
            Ui.after(edit.getShell(), Messages.portTitle, Text.class).setText("1161");
            Ui.after(edit.getShell(), Messages.scannerTimeoutSeconds, Spinner.class).setSelection(9);
            Ui.after(edit.getShell(), Messages.scannerWriteCommunity, Text.class).setText("rw-secret");
            Ui.press(edit.getShell(), OK);
        });
        Ui.click(page, Messages.editScanner);
        SNMPDeviceCommSettings saved = scanner("snmp-ups-1");
        // Four fields are compared as one string; the read community stays "public" since only
        // port, timeout and write community were edited.
        assertEquals("1161 9 rw-secret public", saved.getPort() + " " + saved.getTimeout() + " " + saved.getWriteCommunity() + " " + saved.getCommunity());
        Ui.press(dialog.getShell(), OK);

        dialog = open("devicescanners");
        assertTrue(Arrays.stream(table(Ui.pageControl(dialog)).getItems()).anyMatch(i -> (i.getText(0) + i.getText(4)).equals("10.0.1.211161")));
        Ui.press(dialog.getShell(), OK);
    }

    @Test
    public void badScannerSettingsAreRefusedWithTheirError() {
        // The dialog edits a list holding one scanner; it is opened without blocking so the test
        // can type into it and read its error message while it is up.
        EditDeviceScannerDialog dialog = new EditDeviceScannerDialog(Ui.shell(), new ArrayList<>(Arrays.asList(scanner("snmp-pdu-1"))));
        dialog.setBlockOnOpen(false);
        dialog.open();
        Shell shell = dialog.getShell();
        // Setting the auth password alone leaves the verify field different, so the mismatch error
        // appears and OK stays disabled until verify matches.
        Ui.after(shell, Messages.scannerAuthPassword, Text.class).setText("new-secret");
        assertEquals(Messages.passwordsMustMatchError, dialog.getErrorMessage());
        assertFalse(button(shell, OK).isEnabled());
        Ui.after(shell, Messages.scannerVerify, Text.class).setText("new-secret");
        assertNull(dialog.getErrorMessage());

        Text port = Ui.after(shell, Messages.portTitle, Text.class);
        port.setText("80");
        // Each bad value is refused with its own message, and the field is set back to a good
        // value before the next is tried so only one error stands at a time.
        Ui.refused(dialog, Messages.snmpInvalidPortError);
        port.setText("161");
        Ui.after(shell, Messages.scannerV3User, Text.class).setText("");
        Ui.refused(dialog, Messages.usernameRequired);
        Ui.after(shell, Messages.scannerV3User, Text.class).setText("isxc");
        Text ip = Ui.after(shell, Messages.scannerIpAddress, Text.class);
        ip.setText("10.0.1");
        Ui.refused(dialog, Messages.invalidIPError);
        ip.setText("10.0.1.21"); // the UPS's
        // After the conflicting address is refused, the stored host of the PDU scanner must still
        // be its old one.
        Ui.refused(dialog, Messages.scannerAddressConflict);
        assertEquals("10.0.1.31", scanner("snmp-pdu-1").getHost());

        Ui.select(button(shell, "SNMPv1"), true); // priority scanning needs a write community
        Ui.select(button(shell, Messages.scannerPriorityScanning), true);
        assertEquals(Messages.priorityScanningError, dialog.getErrorMessage());
        assertFalse(button(shell, OK).isEnabled());
        dialog.close();
    }

    @Test
    public void scannersInMinutesAndInSecondsAreEditedTogether() {
        // One scanner is newly built with id snmp-minutes and one is the stored UPS scanner;
        // editing both at once must apply the shared interval and timeout to each.
        SNMPDeviceCommSettings minutes = new SNMPDeviceCommSettings("snmp-minutes", false, 0), seconds = scanner("snmp-ups-1");
        minutes.setHost("10.0.9.1");
        EditDeviceScannerDialog dialog = new EditDeviceScannerDialog(Ui.shell(), new ArrayList<>(Arrays.asList(minutes, seconds)));
        dialog.setBlockOnOpen(false);
        dialog.open();
        // Choosing 5 in the interval combo is saved as 300 seconds on both scanners, and the
        // timeout of 7 on both as well.
        Ui.choose(Ui.after(dialog.getShell(), Messages.scannerScanInterval, Combo.class), "5");
        Ui.after(dialog.getShell(), Messages.scannerTimeoutSeconds, Spinner.class).setSelection(7);
        Ui.press(dialog.getShell(), OK);
        assertEquals("300 7 300 7", minutes.getPeriodicUpdate() + " " + minutes.getTimeout() + " " + seconds.getPeriodicUpdate() + " " + seconds.getTimeout());
    }

    /**
     * Builds a minimal DDF document whose id, name and revision fill the attributes the install
     * wizard lists; every DDF built here carries the same device rule.
     */
    private static String ddf(String id, String name, int revision) {
        return "<APC_DDF ddfid='" + id + "' ddfname='" + name + "' ddfversion='" + revision
                + "'><device deviceid='" + id + "'><oidMustExist ruleid='d' oid='.1.3.6.1.4.1.9999.8'/></device></APC_DDF>";
    }

    /**
     * Lists installed DDFs as name=revision; with the trailing semicolon a check such as "=13;"
     * can't match "=130;".
     */
    private static String installed() {
        return SERVICE.getSNMPDDFs().stream().map(d -> d.getDDFName() + "=" + d.getDDFRevision() + ";").collect(Collectors.joining());
    }

    /**
     * Joins each row's column 0 with the given column as name=value;, e.g. "Acme PDU=New;" when
     * column 2 holds the status.
     */
    private static String rows(Table table, int column) {
        return Arrays.stream(table.getItems()).map(i -> i.getText(0) + "=" + i.getText(column) + ";").collect(Collectors.joining());
    }

    @Test
    public void ddfsOfTheUpdateSiteOrOfAFileAreChosenAndInstalled() throws IOException {
        // The temp directory holds a one-DDF site file for the update-site path and a four-entry
        // zip for the file path.
        Path dir = Files.createTempDirectory("ddf"), zip = dir.resolve("ddfs.zip");
        Files.writeString(dir.resolve("site.xml"), ddf("acme_pod", "Acme Sensor Pod", 1));
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip))) {
            // The third entry stops mid-document and can't be parsed; the wizard lists it under
            // its entry name d2.xml as Invalid.
            String[] entries = { ddf("acme_pdu", "Acme PDU", 2), ddf("apc_ups", "APC UPS", 13), "<APC_DDF ddfid='x'><device", ddf("apc_rpdu", "APC Rack PDU", 5) };
            for (int i = 0; i < entries.length; i++) {
                out.putNextEntry(new ZipEntry("d" + i + ".xml"));
                out.write(entries[i].getBytes());
            }
        }
        PreferenceDialog dialog = open("ddfUpdate");
        Control page = Ui.pageControl(dialog);
        // Removing a listed DDF must drop it from the page's table and from the service.
        Ui.pick(table(page), "Acme CRAC", false);
        Ui.click(page, Messages.remove);
        assertFalse(rows(table(page), 1).contains("Acme CRAC") || installed().contains("Acme CRAC"));

        // done is set only at the end of the wizard steps, so the check after the Add click proves
        // the steps ran to Finish.
        AtomicBoolean done = new AtomicBoolean();
        Ui.whenOpen(WizardDialog.class, wizard -> {
            Shell shell = wizard.getShell();
            Text path = Ui.find(shell, Text.class, t -> (t.getStyle() & SWT.BORDER) != 0);
            // The first URL names a file that was never written and the second names site.xml, so
            // one pass meets the DDF error and the other reaches the list page.
            for (String url : new String[] { dir.resolve("none.xml").toUri().toString(), dir.resolve("site.xml").toUri().toString() }) {
                Ui.whenOpen(DDFUpdateTestSettingsDialog.class, settings -> {
                    Ui.find(settings.getShell(), Combo.class, c -> true).setText(url);
                    Ui.press(settings.getShell(), 12); // its own OK
                });
                // Ctrl+Shift+D on the path field opens the test settings dialog, where the URL is
                // entered and saved to the service, as the next assertion checks.
                Event key = new Event();
                key.keyCode = 'd';
                key.stateMask = SWT.CTRL | SWT.SHIFT;
                path.notifyListeners(SWT.KeyDown, key);
                assertEquals(url, SERVICE.getUpdateUrl());
                boolean missing = url.endsWith("none.xml");
                AtomicBoolean error = new AtomicBoolean();
                if (missing) { // a site that can't be reached: the DDF error, no next page
                    Ui.whenOpen(MessageDialog.class, box -> {
                        error.set(Messages.ddfErrorTitle.equals(box.getShell().getText()));
                        Ui.press(box.getShell(), 0);
                    });
                }
                Ui.press(shell, NEXT);
                // For the missing site, both the error box with the DDF error title and the
                // still-visible path field are required; for the real site no error box is
                // recorded, so the expression must be false.
                assertEquals(missing, error.get() && path.isVisible());
            }
            // The site's single DDF is listed with status New.
            assertEquals("Acme Sensor Pod=New;", rows(table(shell), 2));
            Ui.press(shell, IDialogConstants.BACK_ID);
            Ui.select(button(shell, Messages.getDDFsFromFile), true);
            Ui.select(button(shell, Messages.getDDFsFromWeb), false);
            Ui.press(shell, NEXT); // no file chosen
            assertEquals(Messages.selectFileMessage, ((WizardPage) wizard.getCurrentPage()).getErrorMessage());
            path.setText(zip.toString());
            Ui.press(shell, NEXT);
            Table ddfs = table(shell); // an older revision of an installed DDF is left out
            assertEquals("Acme PDU=New;APC UPS=Updated;d2.xml=Invalid;", rows(ddfs, 2));
            // A checked Invalid entry disables Next, so it is checked and then unchecked before
            // the valid two are picked.
            Ui.pick(ddfs, "d2.xml", true);
            assertFalse(button(shell, NEXT).isEnabled());
            Ui.pick(ddfs, "Acme PDU", true);
            Ui.pick(ddfs, "APC UPS", true);
            Ui.press(shell, NEXT);
            // The last page lists only the two checked DDFs, and Back is disabled there.
            assertEquals(2, table(shell).getItemCount());
            assertFalse(button(shell, IDialogConstants.BACK_ID).isEnabled());
            done.set(true);
            Ui.press(shell, IDialogConstants.FINISH_ID);
        });
        Ui.click(page, Messages.addDDFFile);
        assertTrue(done.get());
        // installed() is passed as the failure message so a failed check shows every installed
        // name and revision.
        assertTrue(installed().contains("APC UPS=13;") && installed().contains("Acme PDU=2;"), installed());
        String shown = rows(table(page), 1);
        assertTrue(shown.contains("APC UPS=13;") && !shown.startsWith("=") && !shown.contains(";="), shown); // the user DDF has no name
        Ui.press(dialog.getShell(), OK);
    }

    /**
     * Converts the service's user scan DDF into ScanOIDs keyed by label; Collectors.toMap throws
     * IllegalStateException if two OIDs share a label.
     */
    private static Map<String, ScanOID> userOids() {
        return SERVICE.convertToScanDDF(SERVICE.getVBotCrawledObject().getUserScanDDF()).getScanOIDs().stream()
                .collect(Collectors.toMap(ScanOID::getLabel, o -> o));
    }

    /**
     * select alone fires no event, so Selection is sent by hand for the dialog to react as it
     * would to a user's choice.
     */
    private static void choose(Combo combo, String item) {
        combo.select(combo.indexOf(item));
        combo.notifyListeners(SWT.Selection, new Event());
    }

    @Test
    public void addedOidGoesIntoTheUserDdfAndARemovedOneLeavesIt() {
        PreferenceDialog dialog = open("supplementalOids");
        Control page = Ui.pageControl(dialog);
        AtomicBoolean done = new AtomicBoolean();
        Ui.whenOpen(SupplementalOIDDialog.class, add -> {
            Shell shell = add.getShell();
            // OK starts disabled on the empty form.
            assertFalse(button(shell, OK).isEnabled());
            Text oid = Ui.after(shell, Messages.oid + ':', Text.class);
            // Each malformed OID must give the invalid-OID message with OK disabled; the last has
            // 260 arcs, the four of ".1.3.6.1" plus 256 repeats of ".1". The value is passed as
            // the assertion message so a failure names it.
            for (String bad : new String[] { ".", "1.3.6.1.x", "1.2.3", ".1.3.6.1" + ".1".repeat(256) }) {
                oid.setText(bad);
                assertEquals(Messages.invalidOIDMessage, add.getErrorMessage(), bad);
                assertFalse(button(shell, OK).isEnabled());
            }
            // A valid OID clears that error, but the empty description then gives the length
            // message until one is typed.
            oid.setText(".1.3.6.1.4.1.9999.3.1.0");
            assertEquals(Messages.descriptionLengthMessage, add.getErrorMessage());
            Ui.after(shell, Messages.oidDescription + ':', Text.class).setText("Supply voltage");
            assertNull(add.getErrorMessage());
            choose(Ui.after(shell, Messages.sensorType + ':', Combo.class), "Voltage");
            choose(Ui.after(shell, Messages.sensorUnits + ':', Combo.class), "Volts");
            done.set(true);
            Ui.press(shell, OK);
        });
        Ui.click(page, Messages.addButtonLabel);
        assertTrue(done.get());
        ScanOID added = userOids().get("Supply voltage");
        // The combo choices Voltage and Volts are stored in the model as the lower-case type volt
        // and units volts.
        assertEquals(".1.3.6.1.4.1.9999.3.1.0 volt volts", added.getOID() + " " + added.getType() + " " + added.getUnits());
        assertTrue(added.getDeviceId().matches("USER_\\d{1,4}"), added.getDeviceId());

        Ui.pick(table(page), "Number", false); // Door openings
        // The remove confirmation is answered with button 0 before the Remove click that raises
        // it.
        Ui.whenOpen(MessageDialog.class, confirm -> Ui.press(confirm.getShell(), 0));
        Ui.click(page, Messages.removeButtonLabel);
        assertFalse(userOids().containsKey("Door openings"));
        Ui.press(dialog.getShell(), OK);

        dialog = open("supplementalOids");
        Table table = table(Ui.pageControl(dialog));
        // After reopening, the first two rows are Temperature then Voltage, each heading ending in
        // a space after its unit.
        assertEquals("Temperature (\u00b0C) ,Voltage (V) ", table.getItem(0).getText(0) + "," + table.getItem(1).getText(0));
        Ui.press(dialog.getShell(), OK);
    }
}
