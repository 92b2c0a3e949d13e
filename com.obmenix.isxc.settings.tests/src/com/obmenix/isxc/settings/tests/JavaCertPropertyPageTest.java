/*
 * Exercises the Java certificate page of the server settings with a certificate taken from the
 * JVM's default trust store. It views that certificate, removes it, and adds it back first as
 * pasted PEM text and then as an imported binary DER file. After each step it checks the page's
 * table and the ISSLCertificateService. The test needs the service to already hold that first
 * accepted issuer, since the first add is expected to be refused as a duplicate. add reports
 * refusal by whether the Add dialog's shell still exists after pressing Add.
 */
package com.obmenix.isxc.settings.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

import com.netbotz.ssl.SSLCertificate;
import com.obmenix.isxc.settings.Messages;
import com.obmenix.isxc.settings.adaptable.ServerSettingsPropertyPageAdaptable;
import com.obmenix.isxc.settings.model.sslcert.ISSLCertificateService;
import com.obmenix.isxc.settings.propertyPages.server.composites.sslcertificates.AddCertificateDialog;
import com.obmenix.isxc.settings.propertyPages.server.composites.sslcertificates.ExamineCertificateDialog;

public class JavaCertPropertyPageTest {

    private static void click(Control page, String button) {
        Ui.button(page, button).notifyListeners(SWT.Selection, new Event());
        Ui.pump();
    }

    /**
     * Pastes the text into the Add dialog, or imports the file when the text is a path, and
     * presses Add; true when the dialog stays open (refused).
     */
    private static boolean add(Control page, String text) {
        // Filled by the dialog handler during the click below; if the handler never ran, get()
        // returns null and unboxing it for the boolean result throws.
        AtomicReference<Boolean> open = new AtomicReference<>();
        Ui.whenOpen(AddCertificateDialog.class, d -> {
            // Text starting with "/" is treated as a file to import; any other text is pasted into
            // the dialog's text field.
            if (text.startsWith("/")) {
                Ui.chooseFile(text, () -> Ui.click(d.getShell(), Messages.importButtonLabel));
            } else {
                Ui.find(d.getShell(), Text.class, t -> true).setText(text);
            }
            Ui.typingIntoNativeDialog("", () -> Ui.press(d.getShell(), 555)); // Add; closes the error message box, if any
            // A null shell means pressing Add closed the dialog, so the certificate was accepted.
            open.set(d.getShell() != null);
            // Closing here ensures a refused dialog is not left open for the next call.
            d.close();
        });
        click(page, Messages.addOpenButtonLabel);
        return open.get();
    }

    private static void select(Table table, SSLCertificate cert) {
        // Selects each row whose data equals the certificate; if none matches, nothing is selected
        // but the event is still sent.
        for (int i = 0; i < table.getItemCount(); i++) {
            if (cert.equals(table.getItem(i).getData())) {
                table.setSelection(i);
            }
        }
        // setSelection sends no event, so one is fired by hand for the page's listeners to see the
        // new selection.
        table.notifyListeners(SWT.Selection, new Event());
    }

    @Test
    public void certificateIsViewedRemovedAndAddedAgain() throws Exception {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // Initialising with a null KeyStore makes the factory use the JVM's default trust store.
        factory.init((KeyStore) null);
        // Takes the first accepted issuer of the first trust manager; this throws if that list is
        // empty.
        X509Certificate x509 = ((X509TrustManager) factory.getTrustManagers()[0]).getAcceptedIssuers()[0];
        // Wraps the DER bytes as PEM; the MIME encoder splits the base64 text into lines between
        // the header and footer.
        String pem = "-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder().encodeToString(x509.getEncoded()) + "\n-----END CERTIFICATE-----\n";
        SSLCertificate cert = new SSLCertificate(x509);
        ISSLCertificateService service = PlatformUI.getWorkbench().getService(ISSLCertificateService.class);
        int count = service.getCertificates().size();

        PreferenceDialog dialog = Ui.openProperties(new ServerSettingsPropertyPageAdaptable(new HashMap<>()), "com.obmenix.isxc.settings.javacert");
        Control page = Ui.pageControl(dialog);
        Table table = Ui.find(page, Table.class, t -> true);
        // The table lists exactly the certificates the service holds.
        assertEquals(count, table.getItemCount());
        select(table, cert);
        AtomicReference<String> details = new AtomicReference<>();
        Ui.whenOpen(ExamineCertificateDialog.class, d -> {
            details.set(Ui.labels(d.getShell()));
            Ui.press(d.getShell(), IDialogConstants.CLOSE_ID);
        });
        click(page, Messages.viewOpenButtonLabel);
        // The details must contain the certificate's SHA-1 fingerprint; the collected label text
        // serves as the failure message.
        assertTrue(details.get().contains(cert.getSHA1()), details.get());
        assertTrue(add(page, pem), "a duplicate is refused");

        Ui.whenOpen(MessageDialog.class, question -> Ui.press(question.getShell(), 0)); // Yes
        click(page, Messages.removeButtonLabel);
        assertFalse(service.containsCert(cert));
        assertEquals(count - 1, table.getItemCount());
        // A PEM header followed by a body that is not a certificate is refused.
        assertTrue(add(page, "-----BEGIN CERTIFICATE-----\nnot a certificate"), "bad text is refused");
        // Pasting the PEM again is accepted, restoring both the service entry and the table count.
        assertFalse(add(page, pem));
        assertTrue(service.containsCert(cert));
        assertEquals(count, table.getItemCount());

        select(table, cert);
        Ui.whenOpen(MessageDialog.class, question -> Ui.press(question.getShell(), 0));
        click(page, Messages.removeButtonLabel);
        assertFalse(service.containsCert(cert));
        // The same certificate written as raw DER checks that import also takes binary input.
        Path der = Files.write(Files.createTempFile("cert", ".der"), x509.getEncoded()); // binary, not PEM
        assertFalse(add(page, der.toString()));
        assertTrue(service.containsCert(cert));
        assertEquals(count, table.getItemCount());
        dialog.close();
    }
}
