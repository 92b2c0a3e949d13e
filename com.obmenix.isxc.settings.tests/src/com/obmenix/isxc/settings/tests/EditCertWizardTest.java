/*
 * Tests the server certificate wizard by running it from the Manage button and then asking the
 * server which certificate it uses. manage opens the Server Access page, registers the given steps
 * for the wizard and fires Manage, so the steps run while the wizard is open. server() reads the
 * subject and issuer of the server's first certificate through GetSSLRequester, and each rejected
 * entry must leave that result unchanged. Ui.answer collects the messages of dialogs shown along
 * the way.
 */
package com.obmenix.isxc.settings.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.function.Consumer;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

import com.netbotz.ssl.SSLConfig;
import com.obmenix.isxc.login.ServerConnectionData;
import com.obmenix.isxc.settings.Messages;
import com.obmenix.isxc.settings.requesters.GetSSLRequester;

/** The server certificate wizard, from the Manage button of the Server Access page's Web tab. */
public class EditCertWizardTest {

    /**
     * The wizard handler is registered before Manage fires, and the property dialog is closed once
     * the wizard has returned.
     */
    private static void manage(Consumer<WizardDialog> steps) {
        PreferenceDialog d = Ui.openServer("serveraccess");
        Ui.whenOpen(WizardDialog.class, steps);
        Ui.button(Ui.pageControl(d), Messages.manageCert).notifyListeners(SWT.Selection, new Event());
        d.close();
    }

    private static void next(WizardDialog w, int button) {
        Ui.press(w.getShell(), button);
    }

    /** Chooses the action and enters the common name. */
    private static void subject(WizardDialog w, String choice, String commonName) {
        Ui.select(Ui.button(w.getShell(), choice), true);
        next(w, IDialogConstants.NEXT_ID);
        // Subject fields are told apart by their data key, here "CN".
        Ui.find(w.getShell(), Text.class, t -> "CN".equals(t.getData())).setText(commonName);
        next(w, IDialogConstants.NEXT_ID);
    }

    /**
     * Picks the install action, pastes each PEM in turn into the editable multi-line field,
     * presses Next after each, and then finishes.
     */
    private static void install(WizardDialog w, String... pems) {
        Ui.select(Ui.button(w.getShell(), Messages.choiceInstall), true);
        next(w, IDialogConstants.NEXT_ID);
        for (String pem : pems) {
            // The mask keeps multi-line fields that are not read-only, which excludes the
            // read-only text that shows a request.
            Ui.find(w.getShell(), Text.class, t -> (t.getStyle() & (SWT.MULTI | SWT.READ_ONLY)) == SWT.MULTI).setText(pem);
            next(w, IDialogConstants.NEXT_ID);
        }
        next(w, IDialogConstants.FINISH_ID);
    }

    /** Subject and issuer common names of the server's certificate. */
    private static String server() {
        // Queries the host of the current connection and reads its first certificate.
        GetSSLRequester request = new GetSSLRequester(ServerConnectionData.getInstance().getHost());
        request.run();
        SSLConfig to = request.getSSLSettings().getCertificate().get(0).getIssuedTo();
        // The result reads subject CN, a slash, the organization, then " by " and the issuer CN;
        // for a self-signed certificate the same name appears on both sides.
        return to.getCommonName() + '/' + to.getOrganization() + " by " //$NON-NLS-1$
                + request.getSSLSettings().getCertificate().get(0).getIssuedBy().getCommonName();
    }

    /**
     * Issues a certificate under the fixed Test CA name with serial 10, valid for 86400000 ms (24
     * hours) from now, signs it with SHA256withRSA using the CA's private key, and returns it as
     * PEM.
     */
    private static String sign(KeyPair ca, X500Name subject, SubjectPublicKeyInfo key) throws Exception {
        Date now = new Date();
        byte[] der = new X509v3CertificateBuilder(new X500Name("CN=Test CA"), BigInteger.TEN, now, new Date(now.getTime() + 86400000L),
                subject, key).build(new JcaContentSignerBuilder("SHA256withRSA").build(ca.getPrivate())).getEncoded();
        // The MIME encoder breaks the Base64 into lines, as PEM text has.
        return "-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder().encodeToString(der) + "\n-----END CERTIFICATE-----";
    }

    /**
     * The first run checks the country field and asks for a 1024-bit key, which is rejected and
     * leaves the certificate unchanged. The second run makes a self-signed certificate that the
     * server then uses and that the Web tab shows.
     */
    @Test
    public void selfSignedCertificateIsMadeFromTheEnteredSubjectAndShown() {
        String before = server();
        List<String> shown = Ui.answer(0);
        manage(w -> {
            next(w, IDialogConstants.NEXT_ID);
            Text country = Ui.find(w.getShell(), Text.class, t -> "C".equals(t.getData()));
            // A digit is an invalid character and an empty country is an empty-field error, both
            // reported on the page before Next.
            country.setText("1");
            assertEquals(Messages.invalidChar, w.getCurrentPage().getErrorMessage());
            country.setText("");
            assertEquals(Messages.emptyFieldError, w.getCurrentPage().getErrorMessage());
            country.setText("US");
            Combo bits = Ui.find(w.getShell(), Combo.class, c -> true);
            bits.select(bits.indexOf("1024")); // shorter than the Default policy allows
            next(w, IDialogConstants.NEXT_ID);
            next(w, IDialogConstants.FINISH_ID);
        });
        assertEquals(List.of(Messages.errorCertKeyLength), shown);
        assertEquals(before, server());
        manage(w -> {
            subject(w, Messages.choiceSelfSigned, "isxc.example.com");
            next(w, IDialogConstants.FINISH_ID);
        });
        assertEquals("isxc.example.com/Obmenix by isxc.example.com", server());
        PreferenceDialog d = Ui.openServer("serveraccess");
        // The page's second tab folder; its first tab carries the certificate's common name.
        assertEquals("isxc.example.com", Ui.findAll(Ui.pageControl(d), TabFolder.class).get(1).getItem(0).getText());
        d.close();
    }

    /**
     * A signing request for a new common name is made in the wizard and signed outside the server
     * by a generated CA. Text that is not a certificate and the CA's own certificate are each
     * rejected with their message, while the signed certificate is installed.
     */
    @Test
    public void signingRequestIsMadeAndOnlyItsSignedCertificateInstalled() throws Exception {
        String[] csr = new String[1];
        manage(w -> {
            subject(w, NLS.bind(Messages.choiceCSR, "CSR"), "csr.example.com");
            // The read-only text holds the request in PEM form.
            csr[0] = Ui.find(w.getShell(), Text.class, t -> (t.getStyle() & SWT.READ_ONLY) != 0).getText();
            next(w, IDialogConstants.FINISH_ID);
        });
        PKCS10CertificationRequest request = new PKCS10CertificationRequest(
                Base64.getMimeDecoder().decode(csr[0].replaceAll("-----[A-Z ]+-----", "")));
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair ca = generator.generateKeyPair();
        String signed = sign(ca, request.getSubject(), request.getSubjectPublicKeyInfo());
        // Self-signed: the subject and key are the CA's own.
        String caItself = sign(ca, new X500Name("CN=Test CA"), SubjectPublicKeyInfo.getInstance(ca.getPublic().getEncoded()));

        List<String> shown = Ui.answer(0);
        // The one message is for the first text; the signed certificate entered after it is
        // installed.
        manage(w -> install(w, "not a certificate", signed));
        assertEquals(List.of(Messages.invalidCertErrorDesc), shown);
        assertEquals("csr.example.com/Obmenix by Test CA", server());

        // the CA's own certificate: the server has no key for it
        shown = Ui.answer(0);
        manage(w -> install(w, caItself));
        assertEquals(List.of(Messages.errorNoPrivateKey), shown);
        assertEquals("csr.example.com/Obmenix by Test CA", server());
    }
}
