package com.obmenix.isxc.settings.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

import com.netbotz.device.model.devscan.SNMPDeviceCommSettings;
import com.obmenix.isxc.settings.Messages;
import com.obmenix.isxc.settings.adaptable.ServerSettingsPropertyPageAdaptable;
import com.obmenix.isxc.settings.dialogs.EditDeviceScannerDialog;
import com.obmenix.isxc.settings.model.device.scanning.IDeviceScannerService;

public class DeviceScannerSettingsPropertyPageTest {

    private static final IDeviceScannerService SERVICE = PlatformUI.getWorkbench().getService(IDeviceScannerService.class);

    private static SNMPDeviceCommSettings scanner(String device) {
        return Arrays.stream(SERVICE.getSNMPDeviceCommSettings()).filter(s -> s.getEncGUID().equals(device)).findFirst().get();
    }

    private static PreferenceDialog open() {
        return Ui.openProperties(new ServerSettingsPropertyPageAdaptable(new HashMap<String, String>()),
                "com.obmenix.isxc.settings.devicescanners"); //$NON-NLS-1$
    }

    @Test
    public void editedScannerIsSavedAndShownAgain() {
        PreferenceDialog dialog = open();
        Control page = Ui.pageControl(dialog);
        Table table = Ui.find(page, Table.class, t -> true);
        assertEquals(3, table.getItemCount()); // not the device the user may not configure
        Ui.find(page, Text.class, t -> (t.getStyle() & SWT.SEARCH) != 0).setText("room b"); //$NON-NLS-1$
        assertEquals(1, table.getItemCount());
        Ui.pump();
        Ui.find(page, Label.class, l -> "1 of 3 scanners shown".equals(l.getText())); //$NON-NLS-1$
        Ui.find(page, Text.class, t -> (t.getStyle() & SWT.SEARCH) != 0).setText(""); //$NON-NLS-1$

        Ui.pick(table, "10.0.1.21", true); //$NON-NLS-1$
        Ui.whenOpen(EditDeviceScannerDialog.class, edit -> {
            Ui.after(edit.getShell(), Messages.portTitle, Text.class).setText("1161"); //$NON-NLS-1$
            Ui.after(edit.getShell(), Messages.scannerTimeoutSeconds, Spinner.class).setSelection(9);
            Ui.after(edit.getShell(), Messages.scannerWriteCommunity, Text.class).setText("rw-secret"); //$NON-NLS-1$
            Ui.press(edit.getShell(), IDialogConstants.OK_ID);
        });
        Ui.click(page, Messages.editScanner);
        SNMPDeviceCommSettings saved = scanner("snmp-ups-1"); //$NON-NLS-1$
        assertEquals(1161, saved.getPort());
        assertEquals(9, saved.getTimeout());
        assertEquals("rw-secret", saved.getWriteCommunity()); //$NON-NLS-1$
        assertEquals("public", saved.getCommunity()); //$NON-NLS-1$
        Ui.press(dialog.getShell(), IDialogConstants.OK_ID);

        dialog = open();
        table = Ui.find(Ui.pageControl(dialog), Table.class, t -> true);
        assertTrue(Arrays.stream(table.getItems()).anyMatch(i -> i.getText(0).equals("10.0.1.21") && i.getText(4).equals("1161"))); //$NON-NLS-1$ //$NON-NLS-2$
        Ui.press(dialog.getShell(), IDialogConstants.OK_ID);
    }

    /** Presses OK, expecting an error message box with this text and the dialog to stay open. */
    private static void refused(EditDeviceScannerDialog dialog, String error) {
        AtomicBoolean shown = new AtomicBoolean();
        Ui.whenOpen(MessageDialog.class, box -> {
            Ui.find(box.getShell(), Label.class, l -> error.equals(l.getText()));
            Ui.press(box.getShell(), 0);
            shown.set(true);
        });
        Ui.press(dialog.getShell(), IDialogConstants.OK_ID);
        assertTrue(shown.get(), error);
        assertFalse(dialog.getShell().isDisposed());
    }

    @Test
    public void badSettingsAreRefusedWithTheirError() {
        List<SNMPDeviceCommSettings> rows = new ArrayList<>(List.of(scanner("snmp-pdu-1"))); //$NON-NLS-1$
        EditDeviceScannerDialog dialog = new EditDeviceScannerDialog(Ui.shell(), rows);
        dialog.setBlockOnOpen(false);
        dialog.open();
        Shell shell = dialog.getShell();
        Button ok = Ui.find(shell, Button.class, b -> Integer.valueOf(IDialogConstants.OK_ID).equals(b.getData()));
        Ui.after(shell, Messages.scannerAuthPassword, Text.class).setText("new-secret"); //$NON-NLS-1$
        assertEquals(Messages.passwordsMustMatchError, dialog.getErrorMessage());
        assertFalse(ok.isEnabled());
        Ui.after(shell, Messages.scannerVerify, Text.class).setText("new-secret"); //$NON-NLS-1$
        assertNull(dialog.getErrorMessage());

        Text port = Ui.after(shell, Messages.portTitle, Text.class);
        port.setText("80"); //$NON-NLS-1$
        refused(dialog, Messages.snmpInvalidPortError);
        port.setText("161"); //$NON-NLS-1$
        Ui.after(shell, Messages.scannerV3User, Text.class).setText(""); //$NON-NLS-1$
        refused(dialog, Messages.usernameRequired);
        Ui.after(shell, Messages.scannerV3User, Text.class).setText("isxc"); //$NON-NLS-1$
        Text ip = Ui.after(shell, Messages.scannerIpAddress, Text.class);
        ip.setText("10.0.1"); //$NON-NLS-1$
        refused(dialog, Messages.invalidIPError);
        ip.setText("10.0.1.21"); // the UPS's //$NON-NLS-1$
        refused(dialog, Messages.scannerAddressConflict);
        assertEquals("10.0.1.31", scanner("snmp-pdu-1").getHost()); //$NON-NLS-1$ //$NON-NLS-2$

        // SNMPv1 priority scanning needs a write community
        Ui.select(Ui.find(shell, Button.class, b -> "SNMPv1".equals(b.getText())), true); //$NON-NLS-1$
        Ui.select(Ui.find(shell, Button.class, b -> Messages.scannerPriorityScanning.equals(b.getText())), true);
        assertEquals(Messages.priorityScanningError, dialog.getErrorMessage());
        assertFalse(ok.isEnabled());
        dialog.close();
    }
}
