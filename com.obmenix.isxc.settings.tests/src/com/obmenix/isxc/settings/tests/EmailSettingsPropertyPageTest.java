/*
 * Exercises the e-mail settings page against the workbench's IEmailSettingsService: values typed
 * into its text fields are saved on OK, loaded back on reopening and emptied by the clear button.
 * The test button asks for a recipient in an InputDialog and reports each server's result in a
 * message dialog. One test points the primary server at a small SMTP responder on loopback to
 * confirm a mail is sent, and another checks that a from address edited before a test is still
 * saved. Dialog answers are registered with Ui.whenOpen before the click that opens them.
 */
package com.obmenix.isxc.settings.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.List;
import java.util.Scanner;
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
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

import com.netbotz.xfer.settings.EmailSettings;
import com.obmenix.isxc.settings.Messages;
import com.obmenix.isxc.settings.adaptable.ServerSettingsPropertyPageAdaptable;
import com.obmenix.isxc.settings.model.emailsettings.IEmailSettingsService;

public class EmailSettingsPropertyPageTest {

    /**
     * Opens the page on a server settings element built from an empty map.
     */
    private static PreferenceDialog open() {
        return Ui.openProperties(new ServerSettingsPropertyPageAdaptable(new HashMap<>()), "com.obmenix.isxc.settings.emailsettings");
    }

    /** From, then server, port, user, password, verify of the primary and of the backup server. */
    private static List<Text> texts(PreferenceDialog dialog) {
        return Ui.findAll(Ui.pageControl(dialog), Text.class);
    }

    /**
     * Looks the button up on the whole dialog shell and calls Ui.pump after the selection before
     * returning.
     */
    private static void click(PreferenceDialog dialog, String button) {
        Ui.button(dialog.getShell(), button).notifyListeners(SWT.Selection, new Event());
        Ui.pump();
    }

    /**
     * A from address without @ is rejected. Valid settings, including the backup server's port and
     * login, are saved and read back, and Clear followed by OK empties them.
     */
    @Test
    public void settingsAreSavedReadBackAndCleared() {
        PreferenceDialog dialog = open();
        PreferencePage page = (PreferencePage) dialog.getSelectedPage();
        List<Text> texts = texts(dialog);
        texts.get(1).setText("mail.example.com");
        texts.get(0).setText("alarms.example.com");
        // A from address that is only a domain shows emailAddressError and makes the page invalid.
        assertEquals(Messages.emailAddressError, page.getErrorMessage());
        assertFalse(page.isValid());
        texts.get(0).setText("alarms@example.com");
        texts.get(6).setText("localhost");
        texts.get(7).setText("2525");
        Ui.select(Ui.findAll(Ui.pageControl(dialog), Button.class).get(3), true); // the backup's login
        texts.get(8).setText("mailer");
        texts.get(9).setText("secret");
        texts.get(10).setText("secret");
        Ui.press(dialog.getShell(), IDialogConstants.OK_ID);
        IEmailSettingsService service = PlatformUI.getWorkbench().getService(IEmailSettingsService.class);
        EmailSettings saved = service.getEmailSettings();
        // The values are compared as one string, so a failure shows them all together.
        assertEquals("alarms@example.com mail.example.com localhost:2525 mailer", saved.getFromAddress() + ' '
                + saved.getSmtpServer1() + ' ' + saved.getSmtpServer2() + ':' + saved.getSmtpPort2() + ' ' + saved.getSmtpUser2());

        dialog = open();
        texts = texts(dialog);
        assertEquals("alarms@example.com localhost mailer", texts.get(0).getText() + ' ' + texts.get(6).getText() + ' ' + texts.get(8).getText());
        Ui.whenOpen(MessageDialog.class, question -> Ui.press(question.getShell(), 0)); // Yes
        click(dialog, Messages.clearEmailSettingsButtonLabel);
        Ui.press(dialog.getShell(), IDialogConstants.OK_ID);
        saved = service.getEmailSettings();
        // The concatenation is empty only when all four are empty strings; a null would appear as
        // "null".
        assertEquals("", saved.getFromAddress() + saved.getSmtpServer1() + saved.getSmtpServer2() + saved.getSmtpUser2());
    }

    /**
     * The primary server points at a local responder and the backup at a host that runs none. The
     * responder must receive the RCPT TO line, and the result dialog must show success for the
     * primary and an error for the backup.
     */
    @Test
    public void testMailGoesThroughTheServersOfThisMachineOnly() throws IOException {
        List<String> received = new CopyOnWriteArrayList<>();
        // Port 0 takes any free port; the backlog is 1 and the socket listens on loopback only.
        ServerSocket smtp = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            // The server socket is a resource of this try, so it closes once the single connection
            // ends.
            try (ServerSocket server = smtp; Socket s = server.accept(); Scanner in = new Scanner(s.getInputStream());
                    PrintStream out = new PrintStream(s.getOutputStream(), true)) {
                out.print("220 ready\r\n");
                // data is true from the DATA line until the "." line. DATA gives wasData false and
                // data true, so the reply is 354; a body line gives true and true and gets no
                // reply; "." gives true and false, so the reply is 250. Every other command gets
                // 250.
                for (boolean data = false; in.hasNextLine();) {
                    String line = in.nextLine();
                    received.add(line);
                    boolean wasData = data;
                    data = data ? !line.equals(".") : line.equals("DATA");
                    if (!wasData || !data) {
                        out.print(data ? "354 go on\r\n" : "250 ok\r\n");
                    }
                }
            } catch (IOException e) {
                // the test fails on what was received
            }
        }).start();

        PreferenceDialog dialog = open();
        List<Text> texts = texts(dialog);
        texts.get(0).setText("alarms@example.com");
        texts.get(1).setText("127.0.0.1");
        // The primary server and port point at the responder.
        texts.get(2).setText(Integer.toString(smtp.getLocalPort()));
        texts.get(6).setText("smtp.example.com");
        AtomicReference<String> result = new AtomicReference<>();
        // The result-dialog handler is registered inside the input-dialog handler, before OK
        // starts the test.
        Ui.whenOpen(InputDialog.class, ask -> {
            Ui.find(ask.getShell(), Text.class, t -> true).setText("ops@example.com");
            Ui.whenOpen(MessageDialog.class, shown -> {
                result.set(Ui.labels(shown.getShell()));
                Ui.press(shown.getShell(), 0);
            });
            Ui.press(ask.getShell(), IDialogConstants.OK_ID);
        });
        click(dialog, Messages.testEmailSettingsButtonLabel);
        // A failure message lists every line received.
        assertTrue(received.contains("RCPT TO:<ops@example.com>"), received.toString());
        assertTrue(result.get().contains(NLS.bind(Messages.emailServerError, Messages.emailBackup)), result.get());
        assertTrue(result.get().contains(NLS.bind(Messages.emailSuccessMessage, Messages.emailPrimary)), result.get());
        dialog.close();
    }

    /**
     * A from address changed on the page survives running the test before OK.
     */
    @Test
    public void aFromAddressChangedBeforeATestIsSaved() {
        IEmailSettingsService service = PlatformUI.getWorkbench().getService(IEmailSettingsService.class);
        EmailSettings stored = service.getEmailSettings();
        stored.setFromAddress("isxcentral@example.com");
        stored.setSmtpServer1("smtp.example.com");
        stored.setSmtpServer2("smtp2.example.com");
        stored.setSmtpUser1("");
        stored.setSmtpUser2("");
        // Known settings with empty user names are stored first, so the page opens with them.
        service.setEmailSettings(stored);
        PreferenceDialog dialog = open();
        texts(dialog).get(0).setText("alerts@example.com");
        Ui.whenOpen(InputDialog.class, ask -> {
            Ui.find(ask.getShell(), Text.class, t -> true).setText("ops@example.com");
            Ui.whenOpen(MessageDialog.class, shown -> Ui.press(shown.getShell(), 0)); // both hosts unknown
            Ui.press(ask.getShell(), IDialogConstants.OK_ID);
        });
        click(dialog, Messages.testEmailSettingsButtonLabel);
        // OK after the test must still save the edited address.
        Ui.press(dialog.getShell(), IDialogConstants.OK_ID);
        assertEquals("alerts@example.com", service.getEmailSettings().getFromAddress());
    }
}
