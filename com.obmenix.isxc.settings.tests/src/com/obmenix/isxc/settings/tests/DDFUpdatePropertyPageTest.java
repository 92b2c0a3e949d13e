package com.obmenix.isxc.settings.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

import com.netbotz.device.model.devscan.SNMPScanDDF;
import com.obmenix.isxc.settings.Messages;
import com.obmenix.isxc.settings.adaptable.ServerSettingsPropertyPageAdaptable;
import com.obmenix.isxc.settings.dialogs.DDFUpdateTestSettingsDialog;
import com.obmenix.isxc.settings.model.device.scanning.IDeviceScannerService;

public class DDFUpdatePropertyPageTest {

    private static final IDeviceScannerService SERVICE = PlatformUI.getWorkbench().getService(IDeviceScannerService.class);

    private static String ddf(String id, String name, int revision) {
        return "<APC_DDF ddfid='" + id + "' ddfname='" + name + "' ddfversion='" + revision //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                + "'><device deviceid='" + id + "'><oidMustExist ruleid='d' oid='.1.3.6.1.4.1.9999.8'/></device></APC_DDF>"; //$NON-NLS-1$ //$NON-NLS-2$
    }

    private static Map<String, String> installed() {
        return SERVICE.getSNMPDDFs().stream().collect(Collectors.toMap(SNMPScanDDF::getDDFName, d -> String.valueOf(d.getDDFRevision())));
    }

    private static Table table(Control root) {
        return Ui.find(root, Table.class, t -> t.isVisible());
    }

    private static PreferenceDialog open() {
        return Ui.openProperties(new ServerSettingsPropertyPageAdaptable(new HashMap<String, String>()),
                "com.obmenix.isxc.settings.ddfUpdate"); //$NON-NLS-1$
    }

    @Test
    public void ddfsOfAFileAreInstalledAndListed() throws IOException {
        Path zip = Files.createTempDirectory("ddf").resolve("ddfs.zip"); //$NON-NLS-1$ //$NON-NLS-2$
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip))) {
            String[][] entries = { { "a.xml", ddf("acme_pdu", "Acme PDU", 2) }, { "b.xml", ddf("apc_ups", "APC UPS", 13) }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
                    { "c.xml", "<APC_DDF ddfid='x'><device" }, { "d.xml", ddf("apc_rpdu", "APC Rack PDU", 5) } }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
            for (String[] entry : entries) {
                out.putNextEntry(new ZipEntry(entry[0]));
                out.write(entry[1].getBytes(StandardCharsets.UTF_8));
            }
        }
        PreferenceDialog dialog = open();
        Control page = Ui.pageControl(dialog);
        Ui.pick(table(page), "Acme CRAC", false); //$NON-NLS-1$
        Ui.click(page, Messages.remove);
        assertFalse(installed().containsKey("Acme CRAC")); //$NON-NLS-1$

        AtomicBoolean done = new AtomicBoolean();
        Ui.whenOpen(WizardDialog.class, wizard -> {
            Control shell = wizard.getShell();
            Ui.select(Ui.find(shell, Button.class, b -> Messages.getDDFsFromFile.equals(b.getText())), true);
            Ui.select(Ui.find(shell, Button.class, b -> Messages.getDDFsFromWeb.equals(b.getText())), false);
            IWizardPage source = wizard.getCurrentPage();
            Ui.press(wizard.getShell(), IDialogConstants.NEXT_ID); // no file chosen
            assertSame(source, wizard.getCurrentPage());
            assertEquals(Messages.selectFileMessage, ((WizardPage) source).getErrorMessage());
            Ui.find(shell, Text.class, t -> (t.getStyle() & SWT.BORDER) != 0).setText(zip.toString());
            Ui.press(wizard.getShell(), IDialogConstants.NEXT_ID);

            Table ddfs = table(shell); // an older revision of an installed DDF is left out
            assertEquals("Acme PDU=New APC UPS=Updated c.xml=Invalid", Arrays.stream(ddfs.getItems()) //$NON-NLS-1$
                    .map(i -> i.getText(0) + "=" + i.getText(2)).collect(Collectors.joining(" "))); //$NON-NLS-1$ //$NON-NLS-2$
            Ui.pick(ddfs, "c.xml", true); //$NON-NLS-1$
            assertFalse(Ui.find(shell, Button.class, b -> Integer.valueOf(IDialogConstants.NEXT_ID).equals(b.getData())).isEnabled());
            Ui.pick(ddfs, "Acme PDU", true); //$NON-NLS-1$
            Ui.pick(ddfs, "APC UPS", true); //$NON-NLS-1$
            Ui.press(wizard.getShell(), IDialogConstants.NEXT_ID);
            assertEquals(2, table(shell).getItemCount());
            assertFalse(Ui.find(shell, Button.class, b -> Integer.valueOf(IDialogConstants.BACK_ID).equals(b.getData())).isEnabled());
            done.set(true);
            Ui.press(wizard.getShell(), IDialogConstants.FINISH_ID);
        });
        Ui.click(page, Messages.addDDFFile);
        assertTrue(done.get());
        assertEquals("2", installed().get("Acme PDU")); //$NON-NLS-1$ //$NON-NLS-2$
        assertEquals("13", installed().get("APC UPS")); //$NON-NLS-1$ //$NON-NLS-2$
        String rows = Arrays.stream(table(page).getItems()).map(i -> i.getText(0) + "=" + i.getText(1) + ";").collect(Collectors.joining()); //$NON-NLS-1$ //$NON-NLS-2$
        assertTrue(rows.contains("APC UPS=13;") && rows.contains("Acme PDU=2;") && !rows.startsWith("=") && !rows.contains(";="), rows); // the user DDF has no name: not listed //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        Ui.press(dialog.getShell(), IDialogConstants.OK_ID);
    }

    @Test
    public void theTestKeySetsTheUpdateUrlThatDDFsAreDownloadedFrom() throws IOException {
        Path dir = Files.createTempDirectory("site"); //$NON-NLS-1$
        try (OutputStream out = Files.newOutputStream(dir.resolve("snmp.xml"))) { //$NON-NLS-1$
            out.write(ddf("acme_pod", "Acme Sensor Pod", 1).getBytes(StandardCharsets.UTF_8)); //$NON-NLS-1$ //$NON-NLS-2$
        }
        PreferenceDialog dialog = open();
        AtomicBoolean done = new AtomicBoolean();
        Ui.whenOpen(WizardDialog.class, wizard -> {
            Text path = Ui.find(wizard.getShell(), Text.class, t -> (t.getStyle() & SWT.BORDER) != 0);
            for (String url : new String[] { dir.resolve("none.xml").toUri().toString(), dir.resolve("snmp.xml").toUri().toString() }) { //$NON-NLS-1$ //$NON-NLS-2$
                Ui.whenOpen(DDFUpdateTestSettingsDialog.class, settings -> {
                    Ui.find(settings.getShell(), Combo.class, c -> true).setText(url);
                    Ui.press(settings.getShell(), 12); // its own OK
                });
                Event key = new Event();
                key.keyCode = 'd';
                key.stateMask = SWT.CTRL | SWT.SHIFT;
                path.notifyListeners(SWT.KeyDown, key);
                assertEquals(url, SERVICE.getUpdateUrl());
                if (url.endsWith("none.xml")) { // the site can't be reached //$NON-NLS-1$
                    Ui.whenOpen(MessageDialog.class, box -> {
                        assertEquals(Messages.ddfErrorTitle, box.getShell().getText());
                        Ui.press(box.getShell(), 0);
                    });
                }
                IWizardPage source = wizard.getCurrentPage();
                Ui.press(wizard.getShell(), IDialogConstants.NEXT_ID);
                assertEquals(url.endsWith("none.xml"), source == wizard.getCurrentPage()); //$NON-NLS-1$
            }
            Ui.pick(table(wizard.getShell()), "Acme Sensor Pod", true); //$NON-NLS-1$
            Ui.press(wizard.getShell(), IDialogConstants.NEXT_ID);
            done.set(true);
            Ui.press(wizard.getShell(), IDialogConstants.FINISH_ID);
        });
        Ui.click(Ui.pageControl(dialog), Messages.addDDFFile);
        assertTrue(done.get());
        assertEquals("1", installed().get("Acme Sensor Pod")); //$NON-NLS-1$ //$NON-NLS-2$
        Ui.press(dialog.getShell(), IDialogConstants.OK_ID);
    }
}
