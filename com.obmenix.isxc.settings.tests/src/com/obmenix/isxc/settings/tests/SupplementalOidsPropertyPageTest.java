package com.obmenix.isxc.settings.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

import com.obmenix.isxc.settings.Messages;
import com.obmenix.isxc.settings.adaptable.ServerSettingsPropertyPageAdaptable;
import com.obmenix.isxc.settings.dialogs.SupplementalOIDDialog;
import com.obmenix.isxc.settings.model.device.scanning.IDeviceScannerService;
import com.obmenix.isxc.settings.model.device.scanning.ScanOID;

public class SupplementalOidsPropertyPageTest {

    private static final IDeviceScannerService SERVICE = PlatformUI.getWorkbench().getService(IDeviceScannerService.class);

    /** The OIDs of the user DDF on the server, by label. */
    private static Map<String, ScanOID> userOids() {
        return SERVICE.convertToScanDDF(SERVICE.getVBotCrawledObject().getUserScanDDF()).getScanOIDs().stream()
                .collect(Collectors.toMap(ScanOID::getLabel, o -> o));
    }

    private static PreferenceDialog open() {
        return Ui.openProperties(new ServerSettingsPropertyPageAdaptable(new HashMap<String, String>()),
                "com.obmenix.isxc.settings.supplementalOids"); //$NON-NLS-1$
    }

    private static void choose(Combo combo, String item) {
        combo.select(combo.indexOf(item));
        combo.notifyListeners(SWT.Selection, new Event());
    }

    @Test
    public void addedOidGoesIntoTheUserDdfAndARemovedOneLeavesIt() {
        PreferenceDialog dialog = open();
        Control page = Ui.pageControl(dialog);
        AtomicBoolean done = new AtomicBoolean();
        Ui.whenOpen(SupplementalOIDDialog.class, add -> {
            Shell shell = add.getShell();
            Button ok = Ui.find(shell, Button.class, b -> Integer.valueOf(IDialogConstants.OK_ID).equals(b.getData()));
            assertFalse(ok.isEnabled());
            Text oid = Ui.after(shell, Messages.oid + ':', Text.class);
            for (String bad : new String[] { ".", "1.3.6.1.x", "1.2.3.4", ".1.3.6.1" + ".1".repeat(256) }) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                oid.setText(bad);
                assertEquals(Messages.invalidOIDMessage, add.getErrorMessage(), bad);
                assertFalse(ok.isEnabled());
            }
            oid.setText(".1.3.6.1.4.1.9999.3.1.0"); //$NON-NLS-1$
            assertEquals(Messages.descriptionLengthMessage, add.getErrorMessage());
            Ui.after(shell, Messages.oidDescription + ':', Text.class).setText("Supply voltage"); //$NON-NLS-1$
            assertNull(add.getErrorMessage());
            choose(Ui.after(shell, Messages.sensorType + ':', Combo.class), "Voltage"); //$NON-NLS-1$
            choose(Ui.after(shell, Messages.sensorUnits + ':', Combo.class), "Volts"); //$NON-NLS-1$
            done.set(true);
            Ui.press(shell, IDialogConstants.OK_ID);
        });
        Ui.click(page, Messages.addButtonLabel);
        assertTrue(done.get());
        ScanOID added = userOids().get("Supply voltage"); //$NON-NLS-1$
        assertEquals(".1.3.6.1.4.1.9999.3.1.0 volt volts", added.getOID() + " " + added.getType() + " " + added.getUnits()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        assertTrue(added.getDeviceId().matches("USER_\\d{1,4}"), added.getDeviceId()); //$NON-NLS-1$

        Table table = Ui.find(page, Table.class, t -> true);
        Ui.pick(table, "Number", false); // Door openings //$NON-NLS-1$
        Ui.whenOpen(MessageDialog.class, confirm -> Ui.press(confirm.getShell(), 0));
        Ui.click(page, Messages.removeButtonLabel);
        assertFalse(userOids().containsKey("Door openings")); //$NON-NLS-1$
        Ui.press(dialog.getShell(), IDialogConstants.OK_ID);

        dialog = open();
        table = Ui.find(Ui.pageControl(dialog), Table.class, t -> true);
        assertEquals("Temperature (\u00b0C) ,Voltage (V) ", table.getItem(0).getText(0) + "," + table.getItem(1).getText(0)); //$NON-NLS-1$ //$NON-NLS-2$
        Ui.press(dialog.getShell(), IDialogConstants.OK_ID);
    }
}
