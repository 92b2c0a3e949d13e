/*
 * Sorts and filters the camera security table on the server preferences page, edits the checked
 * appliances in the security dialog, then checks the settings service and the camera poll times.
 * check finds the first check-box button under a control; it is used for the page's check box and
 * for the dialog's. The start time is taken before the page opens, so the test can show that only
 * the edited appliances were polled again.
 */
package com.obmenix.isxc.settings.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.MessageFormat;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.settings.Messages;
import com.obmenix.isxc.settings.dialogs.EditRestSecuritySettingsDialog;
import com.obmenix.isxc.settings.model.device.IDeviceSettingsService;
import com.obmenix.varlib.model.devices.Pod;
import com.obmenix.varlib.model.devices.RestCommSettings;
import com.obmenix.varlib.model.devices.SslCertificateVerifyMode;

public class NetBotzRestCameraSecurityPropertyPageTest {

    private static Button check(Control root) {
        // Only buttons with the CHECK style bit match, so push buttons on the same page are
        // skipped.
        return Ui.find(root, Button.class, b -> (b.getStyle() & SWT.CHECK) != 0);
    }

    @Test
    public void editSetsTheCheckedAppliancesAndRescansThem() {
        // Taken before the page opens, so any poll time at or after it comes from this test's
        // edit.
        long start = System.currentTimeMillis();
        PreferenceDialog dialog = Ui.openServer("netbotzrestcamerasecurity");
        Control page = Ui.pageControl(dialog);
        Table table = Ui.find(page, Table.class, t -> true);
        assertEquals(4, table.getItemCount());
        // Each Selection on the header column switches the sort; two firings give the two orders
        // asserted here.
        table.getColumn(0).notifyListeners(SWT.Selection, new Event());
        assertEquals("10.20.1.11", table.getItem(0).getText(0));
        table.getColumn(0).notifyListeners(SWT.Selection, new Event());
        assertEquals("nb750-lyon.obmenix.local", table.getItem(0).getText(0));

        // The filter text narrows the four rows to the two that match it, and the page must then
        // report 2 of 4.
        Ui.find(page, Text.class, t -> true).setText("paris dc / row");
        Ui.pump();
        assertEquals(2, table.getItemCount());
        Ui.find(page, Label.class, l -> l.getText().equals(MessageFormat.format(Messages.scannersShown, 2, 4)));
        Button edit = Ui.find(page, Button.class, b -> b.getText().equals(Messages.editNetbotzSecuritySettingsButton));
        // Edit is disabled before the check box is selected.
        assertFalse(edit.isEnabled());
        Ui.select(check(page), true);

        Ui.whenOpen(EditRestSecuritySettingsDialog.class, d -> {
            Text port = Ui.find(d.getShell(), Text.class, t -> (t.getStyle() & SWT.READ_ONLY) == 0);
            // With the dialog's check box cleared the port field shows 80, and a port of 22 is
            // then refused.
            Ui.select(check(d.getShell()), false);
            assertEquals("80", port.getText());
            port.setText("22");
            // This handler is set before OK so it answers the bad-port message with its first
            // button.
            Ui.whenOpen(MessageDialog.class, m -> {
                Ui.find(m.getShell(), Label.class, l -> l.getText().equals(Messages.badPortMessage));
                Ui.press(m.getShell(), 0);
            });
            Ui.press(d.getShell(), IDialogConstants.OK_ID);
            // After the refusal the edit dialog must still be open for the next values.
            assertFalse(d.getShell().isDisposed());
            Ui.select(check(d.getShell()), true);
            port.setText("8443");
            // Combo index 2 is expected to store VERIFY_CERTIFICATE_AND_HOSTNAME, as checked
            // below.
            Ui.find(d.getShell(), Combo.class, c -> true).select(2);
            Ui.press(d.getShell(), IDialogConstants.OK_ID);
        });
        Ui.click(page, Messages.editNetbotzSecuritySettingsButton);

        // Column 4 shows the new port on both filtered rows.
        assertEquals("8443 8443", table.getItem(0).getText(4) + ' ' + table.getItem(1).getText(4));
        IDeviceSettingsService service = PlatformUI.getWorkbench().getService(IDeviceSettingsService.class);
        IDeviceService devices = PlatformUI.getWorkbench().getService(IDeviceService.class);
        for (String id : new String[] { "nbpod-00c0b7a10311", "nbpod-00c0b7a10312" }) {
            RestCommSettings settings = service.getRestCommSettings().get(id);
            assertTrue(settings.isSsl() && settings.getPort() == 8443
                    && settings.getSslVerifyMode() == SslCertificateVerifyMode.VERIFY_CERTIFICATE_AND_HOSTNAME);
            // Each edited appliance has been polled again since start.
            assertTrue(((Pod) devices.getDevice(id)).getLastCameraPollTime() >= start);
        }
        // An appliance hidden by the filter keeps port 80.
        assertEquals(80, service.getRestCommSettings().get("nbpod-00c0b7a20440").getPort());
        // Another hidden appliance still has a poll time of 0, so it was not polled.
        assertEquals(0, ((Pod) devices.getDevice("nbpod-00c0b7b30107")).getLastCameraPollTime());
        Ui.press(dialog.getShell(), IDialogConstants.OK_ID);
    }
}
