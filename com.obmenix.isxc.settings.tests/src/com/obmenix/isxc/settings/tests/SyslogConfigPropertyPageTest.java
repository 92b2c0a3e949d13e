/*
 * Tests the syslog property page by driving the real workbench dialog through Ui. Each test opens
 * the page on a server-settings adaptable, turns syslog on and fills the host, port and format
 * fields. It then checks one of three results: the page's validation, the configuration saved in
 * ISyslogService, or a message caught by a listener bound to the loopback address. Pressing OK
 * saves to the service, and a later open of the page reads the values back from there. The
 * reserved-port test writes the service directly before it opens the page.
 */
package com.obmenix.isxc.settings.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

import com.obmenix.isxc.settings.Messages;
import com.obmenix.isxc.settings.adaptable.ServerSettingsPropertyPageAdaptable;
import com.obmenix.isxc.settings.model.syslog.ISyslogService;
import com.obmenix.varlib.model.syslog.Protocol;
import com.obmenix.varlib.model.syslog.SyslogProperties;

public class SyslogConfigPropertyPageTest {

    /**
     * Each call builds a new dialog on the syslog page, on an adaptable holding an empty map, and
     * returns without waiting for it to close.
     */
    private static PreferenceDialog open() {
        return Ui.openProperties(new ServerSettingsPropertyPageAdaptable(new HashMap<>()), "com.obmenix.isxc.settings.syslogconfig");
    }

    @Test
    public void settingsAreSavedAndReadBack() throws IOException {
        PreferenceDialog dialog = open();
        Ui.select(Ui.button(Ui.pageControl(dialog), Messages.syslogEnabledLabel), true);
        List<Text> texts = Ui.findAll(Ui.pageControl(dialog), Text.class); // host, port, postfix
        List<Combo> combos = Ui.findAll(Ui.pageControl(dialog), Combo.class); // format, facility, protocol
        // Port 0 lets the system pick a free port, and a backlog of 1 covers the single connection
        // expected. Binding to loopback keeps the frame on this machine.
        try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            texts.get(0).setText("localhost");
            texts.get(1).setText(String.valueOf(listener.getLocalPort()));
            Ui.choose(combos.get(0), "RFC5424");
            Ui.choose(combos.get(1), "LOCAL3");
            Ui.choose(combos.get(2), "TCP");
            Ui.findAll(Ui.pageControl(dialog), Spinner.class).get(0).setSelection(20);
            texts.get(2).setText("#end");
            // Pressing OK saves the settings, and the frame read below is expected to arrive after
            // it, so the listener has to be bound before this press.
            Ui.press(dialog.getShell(), IDialogConstants.OK_ID);

            // With the five-second timeout, accept throws SocketTimeoutException instead of
            // waiting forever when nothing connects.
            listener.setSoTimeout(5000);
            try (Socket received = listener.accept()) {
                // readAllBytes returns only when the sender closes the connection, so the check
                // below sees the whole frame.
                String frame = new String(received.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
                assertTrue(frame.startsWith("<157>1 ") && frame.endsWith("#end"), frame); // LOCAL3 (19) * 8 + notice (5)
            }
            SyslogProperties saved = PlatformUI.getWorkbench().getService(ISyslogService.class).getSyslogConfig();
            // The spinner value 20 comes back as a connect timeout of 20000, so the spinner counts
            // seconds and the stored value counts milliseconds.
            assertEquals("true localhost:" + listener.getLocalPort() + " LOCAL3 TCP 20000 #end", saved.isEnabled() + " "
                    + saved.getSyslogServerHostname() + ':' + saved.getSyslogServerPort() + ' ' + saved.getFacility() + ' '
                    + saved.getProtocol() + ' ' + saved.getSocketConnectTimeoutInMillis() + ' ' + saved.getPostfix());
        }
        // A fresh dialog builds the page anew, so these checks read values loaded from the saved
        // configuration and not from the widgets set above.
        dialog = open();
        assertTrue(Ui.button(Ui.pageControl(dialog), Messages.syslogEnabledLabel).getSelection());
        assertEquals("localhost", Ui.findAll(Ui.pageControl(dialog), Text.class).get(0).getText());
        assertEquals("LOCAL3", Ui.findAll(Ui.pageControl(dialog), Combo.class).get(1).getText());
        assertEquals(20, Ui.findAll(Ui.pageControl(dialog), Spinner.class).get(0).getSelection());
        dialog.close();
    }

    @Test
    public void badHostOrPortIsRefused() {
        PreferenceDialog dialog = open();
        PreferencePage page = (PreferencePage) dialog.getSelectedPage();
        Ui.select(Ui.button(Ui.pageControl(dialog), Messages.syslogEnabledLabel), true);
        List<Text> texts = Ui.findAll(Ui.pageControl(dialog), Text.class);
        // A host containing a space must give the address message and make the page invalid.
        texts.get(0).setText("syslog host");
        assertEquals(Messages.syslogAddressInvalid, page.getErrorMessage());
        assertFalse(page.isValid());
        texts.get(0).setText("10.0.0.5");
        // Each value must give the port message. 65536 is one above the largest port, 65535, and
        // "x" is not a number. 162 is in range and is still refused.
        for (String port : new String[] { "162", "65536", "x" }) {
            texts.get(1).setText(port);
            assertEquals(Messages.syslogPortInvalid, page.getErrorMessage());
            assertFalse(page.isValid());
        }
        // Accepting 514 clears the error, which shows the loop's errors came from the port alone.
        texts.get(1).setText("514");
        assertNull(page.getErrorMessage());
        assertTrue(page.isValid());
        dialog.close();
    }

    @Test
    public void aStoredReservedPortIsShownWhenThePageOpens() {
        ISyslogService service = PlatformUI.getWorkbench().getService(ISyslogService.class);
        SyslogProperties stored = service.getSyslogConfig();
        stored.setEnabled(true);
        stored.setSyslogServerHostname("127.0.0.1");
        // Port 20 is written through the service, not through the page, so the page has to open on
        // a value its own validation refuses.
        stored.setSyslogServerPort(20);
        stored.setProtocol(Protocol.UDP);
        service.setSyslogConfig(stored);
        // A one-element array lets the handler read a flag set after it is registered. The handler
        // closes a message box only while the page has not finished opening, so a box raised
        // during opening does not block the test.
        boolean[] opened = { false };
        Ui.whenOpen(MessageDialog.class, abort -> { // shown if the page fails to open
            if (!opened[0]) {
                abort.close();
            }
        });
        PreferenceDialog dialog = open();
        opened[0] = true;
        PreferencePage page = (PreferencePage) dialog.getSelectedPage();
        assertEquals(Messages.syslogPortInvalid, page.getErrorMessage());
        assertFalse(page.isValid());
        // Turning syslog off lets OK through although the port stays invalid; press first asserts
        // that the OK button is enabled.
        Ui.select(Ui.button(Ui.pageControl(dialog), Messages.syslogEnabledLabel), false);
        Ui.press(dialog.getShell(), IDialogConstants.OK_ID);
        assertFalse(service.getSyslogConfig().isEnabled());
    }

    @Test
    public void applyAndTestSendsTheTestMessageOnlyToThisMachine() throws IOException {
        PreferenceDialog dialog = open();
        PreferencePage page = (PreferencePage) dialog.getSelectedPage();
        Ui.select(Ui.button(Ui.pageControl(dialog), Messages.syslogEnabledLabel), true);
        List<Text> texts = Ui.findAll(Ui.pageControl(dialog), Text.class);
        List<Combo> combos = Ui.findAll(Ui.pageControl(dialog), Combo.class);
        // This is a UDP listener on a loopback port the system picks. The receive below blocks for
        // at most five seconds.
        try (DatagramSocket listener = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            texts.get(0).setText("127.0.0.1");
            texts.get(1).setText(String.valueOf(listener.getLocalPort()));
            Ui.choose(combos.get(0), "RFC3164");
            Ui.choose(combos.get(1), "USER");
            Ui.choose(combos.get(2), "UDP");
            Ui.click(Ui.pageControl(dialog), Messages.syslogTestButton);

            listener.setSoTimeout(5000);
            DatagramPacket received = new DatagramPacket(new byte[1024], 1024);
            listener.receive(received);
            // Only the received length is decoded, because the 1024-byte buffer is larger than the
            // message.
            String message = new String(received.getData(), 0, received.getLength(), StandardCharsets.UTF_8);
            // The message has priority 13, then a timestamp whose one-digit day is padded with a
            // space, as in "<13>Mar  5 09:07:03 isxcentral ISXCentral: text".
            assertTrue(message.matches("<13>[A-Z][a-z]{2} [ \\d]\\d \\d\\d:\\d\\d:\\d\\d isxcentral ISXCentral: .+"), message); // USER (1) * 8 + notice (5)
        }
        texts.get(0).setText("syslog.example.com");
        Ui.click(Ui.pageControl(dialog), Messages.syslogTestButton);
        assertEquals("Unknown syslog server host: syslog.example.com", page.getErrorMessage());
        assertEquals("127.0.0.1", PlatformUI.getWorkbench().getService(ISyslogService.class).getSyslogConfig().getSyslogServerHostname());
        dialog.close();
    }
}
