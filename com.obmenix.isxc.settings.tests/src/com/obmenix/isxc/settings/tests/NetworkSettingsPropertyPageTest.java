package com.obmenix.isxc.settings.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

import com.obmenix.isxc.settings.Messages;
import com.obmenix.isxc.settings.adaptable.ServerSettingsPropertyPageAdaptable;
import com.obmenix.isxc.settings.dialogs.OverlappingNetworkDialog;
import com.obmenix.isxc.settings.model.network.INetworkSettingsService;

public class NetworkSettingsPropertyPageTest {

    private static final String PAGE = "com.obmenix.isxc.settings.networksettings";
    private final INetworkSettingsService service = PlatformUI.getWorkbench().getService(INetworkSettingsService.class);

    private static PreferenceDialog open(boolean privateTab) {
        // The private tab is shown only with this property.
        return Ui.openProperties(new ServerSettingsPropertyPageAdaptable(
                privateTab ? Map.of("showPrivateNetworkPage", "true") : Map.of()), PAGE);
    }

    /** Tab i of the page (0 public, 1 private), or of the private tab's folder (2 A, 3 discovery, 4 B). */
    private static Control tab(PreferenceDialog dialog, int i) {
        TabFolder outer = Ui.find(Ui.pageControl(dialog), TabFolder.class, t -> true);
        return i < 2 ? outer.getItem(i).getControl()
                : Ui.find(outer.getItem(1).getControl(), TabFolder.class, t -> true).getItem(i - 2).getControl();
    }

    private static Text text(Control tab, int i) {
        return Ui.findAll(tab, Text.class).get(i);
    }

    private static Button check(Control tab, int i) {
        List<Button> checks = Ui.findAll(tab, Button.class);
        // Check boxes only, in the order the widgets come.
        checks.removeIf(b -> (b.getStyle() & SWT.CHECK) == 0);
        return checks.get(i);
    }

    private static String error(PreferenceDialog dialog) {
        return ((PreferencePage) dialog.getSelectedPage()).getErrorMessage();
    }

    private static boolean okEnabled(PreferenceDialog dialog) {
        // Found by its id, since the label is translated.
        return Ui.find(dialog.getShell(), Button.class, b -> Integer.valueOf(IDialogConstants.OK_ID).equals(b.getData())).isEnabled();
    }

    /** Answers the next message dialogs with these buttons (0 Yes/OK, 1 No), noting title and texts of each. */
    private static List<String> answer(int... buttons) {
        List<String> seen = new ArrayList<>();
        answer(seen, buttons, 0);
        return seen;
    }

    private static void answer(List<String> seen, int[] buttons, int i) {
        if (i < buttons.length) {
            Ui.whenOpen(MessageDialog.class, d -> {
                StringBuilder all = new StringBuilder(d.getShell().getText());
                Ui.findAll(d.getShell(), Label.class).forEach(l -> all.append('|').append(l.getText()));
                seen.add(all.toString());
                // The handler for the next dialog is registered before this one's button is
                // pressed, so a dialog opened by that press is caught too.
                answer(seen, buttons, i + 1);
                Ui.press(d.getShell(), buttons[i]);
            });
        }
    }

    /** The save runs in a thread of its own: waits for it. */
    private static void await(BooleanSupplier saved) throws InterruptedException {
        // Waits at most 250 × 20 ms, about 5 s, pumping so the UI updates the save sends can run.
        for (int i = 0; i < 250 && !saved.getAsBoolean(); i++) {
            Thread.sleep(20);
            Ui.pump();
        }
        assertTrue(saved.getAsBoolean(), "saved");
    }

    @Test
    public void publicSettingsAreSavedAndTheBotzPostsUpdated() throws InterruptedException {
        PreferenceDialog dialog = open(false);
        Control pub = tab(dialog, 0);
        text(pub, 0).setText("central2");
        text(pub, 2).setText("10.20.30.50");
        text(pub, 7).setText("10.20.30.9");
        // Restart, configure the botz posts, then the list of addresses.
        List<String> seen = answer(0, 0, 0);
        Ui.press(dialog.getShell(), IDialogConstants.OK_ID);

        assertTrue(seen.get(0).contains(Messages.changesMayCauseRestartMessage));
        assertTrue(seen.get(1).contains(Messages.configureBotzPostQuestionMessage));
        assertTrue(seen.get(2).contains("10.20.30.50 (central2)"), seen.get(2)); // the command's handler
        await(() -> "central2".equals(service.getHostname()));
        assertEquals("10.20.30.50", service.getIfCfg("eth0").getIpAddress());
        assertEquals("10.20.30.9", service.getDNSSettings().getDns2());

        dialog = open(false);
        assertEquals("10.20.30.50", text(tab(dialog, 0), 2).getText());
        assertEquals("10.20.30.9", text(tab(dialog, 0), 7).getText());
        Ui.press(dialog.getShell(), IDialogConstants.CANCEL_ID);
    }

    @Test
    public void publicFieldsAreCheckedAsTyped() {
        PreferenceDialog dialog = open(false);
        Control pub = tab(dialog, 0);
        String[][] cases = { // field, bad value, its error
            { "0", "", Messages.blankHostnameErrorMessage },
            { "0", "-central", Messages.invalidHostnameErrorMessage },
            { "5", "", Messages.blankDomainNameErrorMessage },
            { "5", "example..com", Messages.invalidDomainErrorMessage },
            { "2", "10.20.300.1", Messages.networkSettingsInvalidIPAddress },
            { "3", "255.255.255.255", Messages.subnetMaskErrorMessage },
            { "3", "255.0.255.0", Messages.subnetMaskErrorMessage } };
        for (String[] c : cases) {
            Text field = text(pub, Integer.parseInt(c[0]));
            // The good value is put back after each case, so each error is checked alone and must
            // clear.
            String good = field.getText();
            field.setText(c[1]);
            assertEquals(c[2], error(dialog), c[1]);
            assertFalse(okEnabled(dialog));
            field.setText(good);
            assertNull(error(dialog));
        }
        text(pub, 8).setText(""); // a DNS server may be blank
        text(pub, 2).setText("abc"); // only digits and dots get in
        assertNull(error(dialog));
        assertTrue(okEnabled(dialog));
        Ui.press(dialog.getShell(), IDialogConstants.CANCEL_ID);
    }

    @Test
    public void privateNetworkADhcpRangeIsCheckedAskedAndSaved() throws InterruptedException {
        // Read only while the page opens, so it is cleared at once for the other tests.
        System.setProperty("isxc.server.grade", "BASIC");
        PreferenceDialog dialog = open(true);
        System.clearProperty("isxc.server.grade");
        // Opened with the private tab, the page shows that tab first.
        assertEquals(1, Ui.find(Ui.pageControl(dialog), TabFolder.class, t -> true).getSelectionIndex());
        Control a = tab(dialog, 2);
        Combo mask = Ui.find(a, Combo.class, c -> true);
        assertEquals("255.255.254.0", mask.getText()); // by the server grade
        text(a, 1).setText("255.0.255.0"); // DHCP off: the mask is typed
        assertEquals(Messages.subnetMaskErrorMessage, error(dialog));
        text(tab(dialog, 4), 1).setText("255.255.255.0"); // a valid mask on B keeps A's error
        assertEquals(Messages.subnetMaskErrorMessage, error(dialog));
        assertFalse(okEnabled(dialog));
        text(a, 1).setText("255.255.254.0");
        assertNull(error(dialog));
        Ui.select(check(a, 0), true);
        assertEquals("192.168.0.1", text(a, 2).getText() + '.' + text(a, 3).getText() + '.' + text(a, 4).getText() + '.' + text(a, 5).getText());
        text(a, 4).setText("2"); // outside 192.168.0.0/23
        assertEquals(Messages.invalidIPRangeErrorMessage, error(dialog));
        text(a, 4).setText("1");
        text(a, 8).setText("1");
        text(a, 9).setText("50"); // start above the end
        text(a, 5).setText("100");
        assertEquals(Messages.invalidIPRangeErrorMessage, error(dialog));
        assertFalse(okEnabled(dialog));
        text(a, 5).setText("1");
        assertNull(error(dialog));
        Ui.select(check(a, 1), true);

        List<String> seen = answer(0, 0, 1); // restart: yes, time offset: OK, DHCP: no
        Ui.press(dialog.getShell(), IDialogConstants.OK_ID);
        assertTrue(seen.get(2).contains(Messages.enablingPrivateNetworkWarningMessage));
        // Answering No to the DHCP question leaves the private network off.
        assertFalse(service.getPrivateNetworkSettings().isPrivateNetworkEnabled());

        dialog = open(true);
        a = tab(dialog, 2);
        Ui.select(check(a, 0), true);
        text(a, 8).setText("1");
        text(a, 9).setText("50");
        // Only two questions are answered on this save.
        answer(0, 0);
        Ui.press(dialog.getShell(), IDialogConstants.OK_ID);
        await(() -> service.getPrivateNetworkSettings().isPrivateNetworkEnabled());
        assertEquals("192.168.1.50", service.getPrivateNetworkSettings().getPrivateNetworkEnd());
        assertEquals("255.255.248.0", service.getIfCfg("eth1").getNetMask());

        dialog = open(true);
        a = tab(dialog, 2);
        assertTrue(check(a, 0).getSelection());
        assertEquals("50", text(a, 9).getText());
        assertEquals("255.255.248.0", Ui.find(a, Combo.class, c -> true).getText());
        Ui.press(dialog.getShell(), IDialogConstants.CANCEL_ID);
    }

    @Test
    public void privateNetworkBDiscoveryAndOverlap() throws InterruptedException {
        PreferenceDialog dialog = open(true);
        Control b = tab(dialog, 4);
        Ui.select(check(b, 0), true);
        text(b, 0).setText("10.20.30.77");
        assertEquals(MessageFormat.format(Messages.overlappingNetworkErrorMessage, Messages.publicNetwork, Messages.privateNetworkB), error(dialog));
        text(b, 0).setText("192.168.1.5");
        assertEquals(MessageFormat.format(Messages.overlappingNetworkErrorMessage, Messages.privateNetworkA, Messages.privateNetworkB), error(dialog));
        assertFalse(okEnabled(dialog));

        // Set before the keys below, which open this dialog.
        Ui.whenOpen(OverlappingNetworkDialog.class, d -> {
            Ui.find(d.getShell(), Combo.class, c -> true).select(1); // the check disabled
            Ui.press(d.getShell(), IDialogConstants.OK_ID);
        });
        // Ctrl with 7, 6, 5, 4 and 3, pressed in B's address field, opens the overlap dialog.
        for (char key : "76543".toCharArray()) {
            Event e = new Event();
            e.keyCode = key;
            e.stateMask = SWT.CTRL;
            text(b, 0).notifyListeners(SWT.KeyDown, e);
        }
        assertNull(error(dialog));
        // Turns discovery off. One question is answered on saving.
        Ui.select(check(tab(dialog, 3), 0), false);
        answer(0);
        Ui.press(dialog.getShell(), IDialogConstants.OK_ID);
        // eth1b exists only once the save has run.
        await(() -> service.getIfCfg("eth1b") != null);
        assertTrue(service.getIfCfg("eth1b").isEnabled());
        assertEquals("192.168.1.5", service.getIfCfg("eth1b").getIpAddress());
        assertTrue(service.allowOverlappingNetworks());
        assertFalse(service.isPrivateDiscoveryEnabled());

        dialog = open(true);
        assertEquals("192.168.1.5", text(tab(dialog, 4), 0).getText());
        assertFalse(check(tab(dialog, 3), 0).getSelection());
        // The second discovery check box is disabled while the first is off.
        assertFalse(check(tab(dialog, 3), 1).isEnabled());
        Ui.press(dialog.getShell(), IDialogConstants.CANCEL_ID);
    }
}
