/*
 * Checks the server access page: web ports and HSTS, SSH, SNMP agent fields and the crypto policy
 * are saved to the workbench's server access service and shown again on reopening, and bad input
 * is reported on the page. Text fields are reached by position, so the order given in the doc
 * comment on texts must match the page's layout.
 */
package com.obmenix.isxc.settings.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PropertyPage;
import org.junit.jupiter.api.Test;

import com.netbotz.model.serveradmin.CryptoPolicy;
import com.obmenix.isxc.settings.Messages;
import com.obmenix.isxc.settings.model.serveraccess.IServerAccessService;
import com.obmenix.isxc.settings.model.serveraccess.SNMPSettings;
import com.obmenix.isxc.settings.model.serveraccess.SSHSettings;

public class ServerAccessPropertyPageTest {

    private final IServerAccessService service = PlatformUI.getWorkbench().getService(IServerAccessService.class);

    /** HTTPS port, HTTP port, SNMP read, write, port, contact, location. */
    private static List<Text> texts(PreferenceDialog d) {
        return Ui.findAll(Ui.pageControl(d), Text.class);
    }

    /**
     * select changes the combo without firing Selection; the combo is returned so a test can read
     * back what it shows after OK.
     */
    private static Combo policy(PreferenceDialog d, String name) {
        Combo combo = Ui.find(Ui.pageControl(d), Combo.class, c -> true);
        combo.select(combo.indexOf(name));
        return combo;
    }

    /**
     * shown is compared only after OK, so it must collect the message texts raised while OK is
     * handled, in the order expected.
     */
    private static void ok(PreferenceDialog d, List<String> expected) {
        List<String> shown = Ui.answer(new int[expected.size()]);
        Ui.press(d.getShell(), IDialogConstants.OK_ID);
        assertEquals(expected, shown);
    }

    @Test
    public void accessSettingsAreSavedAndReadBack() {
        PreferenceDialog d = Ui.openServer("serveraccess");
        texts(d).get(0).setText("8443");
        texts(d).get(1).setText("8080");
        Ui.select(Ui.button(Ui.pageControl(d), Messages.webServerHSTSLabel), true);
        Ui.select(Ui.button(Ui.pageControl(d), Messages.sshCurrentlyLabel), true);
        Ui.select(Ui.button(Ui.pageControl(d), Messages.snmpEnableLabel), true);
        texts(d).get(2).setText("public2");
        texts(d).get(4).setText("1161");
        texts(d).get(6).setText("Rack 4");
        policy(d, Messages.securityPolicyLegacy);
        // OK must raise exactly one message, the web server restart notice.
        ok(d, List.of(Messages.webServerRestartDialogMessage));

        assertEquals(8443, service.getWebSettings().getHttpsPort());
        assertEquals(8080, service.getWebSettings().getHttpPort());
        assertTrue(service.getWebSettings().isHstsEnabled());
        // Selecting the SSH box marks SSH as running while shouldRun reads false.
        assertTrue(service.getSSHSettings().isRunning() && !service.getSSHSettings().isShouldRun());
        assertTrue(service.getSNMPSettings().isEnabled());
        assertEquals("public2 1161 Rack 4", service.getSNMPSettings().getReadPassword() + ' '
                + service.getSNMPSettings().getPort() + ' ' + service.getSNMPSettings().getSysLocation());
        assertEquals(CryptoPolicy.LEGACY, service.getSecurityPolicy().getCryptoPolicy());

        d = Ui.openServer("serveraccess");
        assertEquals("8443", texts(d).get(0).getText());
        assertEquals("1161", texts(d).get(4).getText());
        assertTrue(Ui.button(Ui.pageControl(d), Messages.sshCurrentlyLabel).getSelection());
        // Sets the policy back to Default before OK.
        policy(d, Messages.securityPolicyDefault);
        ok(d, List.of(Messages.webServerRestartDialogMessage));
    }

    @Test
    public void snmpWithNoContactLocationOrPortIsComparedAsShown() {
        SNMPSettings stored = service.getSNMPSettings();
        SSHSettings ssh = service.getSSHSettings();
        // Port 0 with null contact and location; when OK changes only SSH, the page must leave
        // this very object in the service, as assertSame checks.
        SNMPSettings blank = new SNMPSettings(true, 0, "public", "private", null, null);
        service.setSNMPSettings(blank);
        PreferenceDialog d = Ui.openServer("serveraccess");
        // Toggling SSH gives OK a change to save, so the page is not left untouched.
        Ui.select(Ui.button(Ui.pageControl(d), Messages.sshCurrentlyLabel), !ssh.isRunning());
        Ui.press(d.getShell(), IDialogConstants.OK_ID);
        assertEquals(!ssh.isRunning(), service.getSSHSettings().isRunning());
        assertSame(blank, service.getSNMPSettings());

        service.setSNMPSettings(new SNMPSettings(true, 161, "public", "private", null, null));
        d = Ui.openServer("serveraccess");
        texts(d).get(6).setText("Rack 5");
        Ui.press(d.getShell(), IDialogConstants.OK_ID);
        // The null contact comes back as an empty string, giving "/Rack 5".
        assertEquals("/Rack 5", service.getSNMPSettings().getSysContact() + '/' + service.getSNMPSettings().getSysLocation());
        // Both stored settings are put back at the end.
        service.setSNMPSettings(stored);
        service.setSSHSettings(ssh);
    }

    @Test
    public void badPortsBlankFieldsAndARefusedPolicyAreReported() {
        PreferenceDialog d = Ui.openServer("serveraccess");
        PropertyPage page = (PropertyPage) d.getSelectedPage();
        // The HTTP port is tried as 21 and then equal to the HTTPS port; each gives its own error,
        // and the page stays invalid until 8081 is typed.
        texts(d).get(1).setText("21");
        assertEquals(Messages.webServerInvalidPortError, page.getErrorMessage());
        texts(d).get(1).setText(texts(d).get(0).getText());
        assertEquals(Messages.webServerEqualPortError, page.getErrorMessage());
        assertFalse(page.isValid());
        texts(d).get(1).setText("8081");
        assertTrue(page.isValid());
        // With SNMP enabled, a blank read community and then port 443 are each refused before 161
        // makes the page valid.
        Ui.select(Ui.button(Ui.pageControl(d), Messages.snmpEnableLabel), true);
        texts(d).get(2).setText("");
        assertEquals(Messages.snmpBlankFieldError, page.getErrorMessage());
        texts(d).get(2).setText("public");
        texts(d).get(4).setText("443");
        assertEquals(Messages.snmpInvalidPortErrorShort, page.getErrorMessage());
        texts(d).get(4).setText("161");
        assertTrue(page.isValid());

        // the server's certificate has a 2048-bit key; the Future policy needs 3072
        Combo combo = policy(d, Messages.securityPolicyFuture);
        // OK raises the restart notice and then the key length error; the stored policy stays
        // Default and the combo is reset to show it.
        ok(d, List.of(Messages.webServerRestartDialogMessage, Messages.errorPolicyKeyLength));
        assertEquals(CryptoPolicy.DEFAULT, service.getSecurityPolicy().getCryptoPolicy());
        assertEquals(Messages.securityPolicyDefault, combo.getText());
        d.close();
    }
}
