package com.obmenix.isxc.settings.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

import com.netbotz.xfer.settings.EmailSettings;
import com.obmenix.isxc.settings.Messages;
import com.obmenix.isxc.settings.adaptable.ServerSettingsPropertyPageAdaptable;
import com.obmenix.isxc.settings.model.emailsettings.IEmailSettingsService;
import com.obmenix.isxc.settings.propertyPages.server.composites.EmailSettingsComposite;

public class EmailSettingsPropertyPageTest {

    private static PreferenceDialog open() {
        return Ui.openProperties(new ServerSettingsPropertyPageAdaptable(new HashMap<String, String>()),
                "com.obmenix.isxc.settings.emailsettings"); //$NON-NLS-1$
    }

    /** The texts of the page: From, then server, port, user, password, verify of primary and backup. */
    private static List<Text> texts(PreferenceDialog dialog) {
        return Ui.findAll(Ui.pageControl(dialog), Text.class);
    }

    private static EmailSettingsComposite backup(PreferenceDialog dialog) {
        return Ui.findAll(Ui.pageControl(dialog), EmailSettingsComposite.class).get(1);
    }

    private static EmailSettings saved() {
        return PlatformUI.getWorkbench().getService(IEmailSettingsService.class).getEmailSettings();
    }

    @Test
    public void settingsAreSavedReadBackAndCleared() {
        PreferenceDialog dialog = open();
        List<Text> texts = texts(dialog);
        texts.get(0).setText("alarms@example.com"); //$NON-NLS-1$
        texts.get(6).setText("localhost"); //$NON-NLS-1$
        texts.get(7).setText("2525"); //$NON-NLS-1$
        Ui.select(Ui.button(backup(dialog), Messages.emailRrequiresLoginLabel), true);
        texts.get(8).setText("mailer"); //$NON-NLS-1$
        texts.get(9).setText("secret"); //$NON-NLS-1$
        texts.get(10).setText("secret"); //$NON-NLS-1$
        Ui.press(dialog.getShell(), IDialogConstants.OK_ID);
        EmailSettings saved = saved();
        assertEquals("alarms@example.com localhost:2525 mailer", saved.getFromAddress() + ' ' + saved.getSmtpServer2() //$NON-NLS-1$
                + ':' + saved.getSmtpPort2() + ' ' + saved.getSmtpUser2());

        dialog = open();
        texts = texts(dialog);
        assertEquals("alarms@example.com", texts.get(0).getText()); //$NON-NLS-1$
        assertEquals("localhost", texts.get(6).getText()); //$NON-NLS-1$
        assertEquals("mailer", texts.get(8).getText()); //$NON-NLS-1$
        Ui.whenOpen(MessageDialog.class, question -> Ui.press(question.getShell(), 0)); // Yes
        Ui.button(dialog.getShell(), Messages.clearEmailSettingsButtonLabel).notifyListeners(SWT.Selection, new Event());
        Ui.pump();
        assertEquals("", texts.get(6).getText()); //$NON-NLS-1$
        Ui.press(dialog.getShell(), IDialogConstants.OK_ID);
        assertEquals("", saved().getFromAddress() + saved().getSmtpServer1() + saved().getSmtpServer2()); //$NON-NLS-1$
    }

    @Test
    public void badFromAddressOrPortIsRefused() {
        PreferenceDialog dialog = open();
        PreferencePage page = (PreferencePage) dialog.getSelectedPage();
        texts(dialog).get(1).setText("mail.example.com"); //$NON-NLS-1$
        texts(dialog).get(0).setText("alarms.example.com"); //$NON-NLS-1$
        assertEquals(Messages.emailAddressError, page.getErrorMessage());
        assertFalse(page.isValid());
        texts(dialog).get(0).setText("alarms@example.com"); //$NON-NLS-1$
        texts(dialog).get(2).setText("70000"); //$NON-NLS-1$
        assertEquals(Messages.emailPortError, page.getErrorMessage());
        texts(dialog).get(2).setText("25"); //$NON-NLS-1$
        assertTrue(page.isValid());
        dialog.close();
    }

    @Test
    public void testMailGoesThroughEachServerOfThisMachineOnly() throws IOException {
        List<String> received = new CopyOnWriteArrayList<>();
        ServerSocket smtp = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try (ServerSocket server = smtp; Socket s = server.accept();
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                    PrintWriter out = new PrintWriter(s.getOutputStream(), true)) {
                out.print("220 ready\r\n"); //$NON-NLS-1$
                out.flush();
                boolean data = false;
                for (String line; (line = in.readLine()) != null; received.add(line)) {
                    String reply = data ? (line.equals(".") ? "250 queued" : null) //$NON-NLS-1$ //$NON-NLS-2$
                            : line.equals("DATA") ? "354 go on" : "250 ok"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    data = line.equals("DATA") || data && !line.equals("."); //$NON-NLS-1$ //$NON-NLS-2$
                    if (reply != null) {
                        out.print(reply + "\r\n"); //$NON-NLS-1$
                        out.flush();
                    }
                }
            } catch (IOException e) {
                // the test fails on what was received
            }
        }).start();

        PreferenceDialog dialog = open();
        List<Text> texts = texts(dialog);
        texts.get(0).setText("alarms@example.com"); //$NON-NLS-1$
        texts.get(1).setText("127.0.0.1"); //$NON-NLS-1$
        texts.get(2).setText(Integer.toString(smtp.getLocalPort()));
        texts.get(6).setText("smtp.example.com"); //$NON-NLS-1$
        texts.get(7).setText("25"); //$NON-NLS-1$
        Button test = Ui.button(Ui.pageControl(dialog), Messages.testEmailSettingsButtonLabel);
        assertTrue(test.isEnabled());

        AtomicReference<String> result = new AtomicReference<>();
        Ui.whenOpen(InputDialog.class, ask -> {
            Ui.find(ask.getShell(), Text.class, t -> true).setText("ops@example.com"); //$NON-NLS-1$
            Ui.whenOpen(MessageDialog.class, shown -> {
                result.set(Ui.labels(shown.getShell()));
                Ui.press(shown.getShell(), 0);
            });
            Ui.press(ask.getShell(), IDialogConstants.OK_ID);
        });
        test.notifyListeners(SWT.Selection, new Event());
        Ui.pump();
        assertTrue(received.contains("RCPT TO:<ops@example.com>"), received.toString()); //$NON-NLS-1$
        assertTrue(result.get().contains(NLS.bind(Messages.emailServerError, Messages.emailBackup)), result.get());
        assertTrue(result.get().contains(NLS.bind(Messages.emailSuccessMessage, Messages.emailPrimary)), result.get());
        dialog.close();
    }
}
