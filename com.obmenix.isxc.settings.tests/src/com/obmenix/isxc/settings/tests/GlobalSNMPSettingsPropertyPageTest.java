package com.obmenix.isxc.settings.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

import com.netbotz.device.model.devscan.SNMPDeviceCommSettings;
import com.obmenix.isxc.settings.Messages;
import com.obmenix.isxc.settings.adaptable.ServerSettingsPropertyPageAdaptable;
import com.obmenix.isxc.settings.model.device.scanning.IDeviceScannerService;
import com.obmenix.isxc.settings.propertyPages.server.composites.ScanTimeComposite;

public class GlobalSNMPSettingsPropertyPageTest {

    private static ScanTimeComposite open(PreferenceDialog[] dialog) {
        dialog[0] = Ui.openProperties(new ServerSettingsPropertyPageAdaptable(new HashMap<String, String>()),
                "com.obmenix.isxc.settings.globalsnmpsettings"); //$NON-NLS-1$
        return Ui.find(Ui.pageControl(dialog[0]), ScanTimeComposite.class, c -> true);
    }

    @Test
    public void intervalAndOffsetAreSavedAndReadBack() {
        PreferenceDialog[] dialog = new PreferenceDialog[1];
        ScanTimeComposite interval = open(dialog);
        Ui.find(interval, Button.class, b -> (b.getStyle() & SWT.UP) != 0).notifyListeners(SWT.Selection, new Event());
        Ui.select(Ui.find(Ui.pageControl(dialog[0]), Button.class, b -> Messages.scanOffsetFromStart.equals(b.getText())), true);
        Ui.press(dialog[0].getShell(), IDialogConstants.OK_ID);

        SNMPDeviceCommSettings saved = PlatformUI.getWorkbench().getService(IDeviceScannerService.class).getSNMPDefaultCommSettings();
        assertEquals(315, saved.getPeriodicUpdate()); // 5 min and a small step of 15 s
        assertTrue(saved.getScanOffsetFromStart());

        interval = open(dialog);
        assertEquals("00:05:15", Ui.find(interval, Text.class, t -> true).getText()); //$NON-NLS-1$
        assertTrue(Ui.find(Ui.pageControl(dialog[0]), Button.class, b -> Messages.scanOffsetFromStart.equals(b.getText())).getSelection());
        // the interval stays from 30 s to an hour
        interval.setSelection(10);
        assertEquals(30, interval.getSelection());
        interval.setSelection(5000);
        assertEquals(3600, interval.getSelection());
        Ui.press(dialog[0].getShell(), IDialogConstants.CANCEL_ID);
    }
}
