/*
 * A wizard page where the user pastes certificate text into a multi-line box or loads it from a
 * file. isValidCert parses whatever the box holds as X.509 data into a list of SSLCertificate
 * objects and stores it in a field, which getCert then returns. Callers must get true from
 * isValidCert before getCert yields a parsed list; until the first success it returns null. The
 * next page is always the certificate change confirmation page.
 */
package com.obmenix.isxc.settings.propertyPages.server.composites.serveraccess.certwizard;

import com.obmenix.isxc.logging.Logger;
import com.obmenix.isxc.settings.Messages;
import com.obmenix.isxc.widgetutils.ErrorMessagingWizardPage;
import com.netbotz.ssl.SSLCertificate;
import com.netbotz.util.FileUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class ImportCertPage extends ErrorMessagingWizardPage {

    public static final String NAME = "ImportCertPage";

    /**
     * Holds the certificate text, whether typed, pasted or filled by importCert; it is read only
     * when isValidCert runs.
     */
    private Text importedCert;
    
    /**
     * Result of the last successful isValidCert call; a failed parse leaves the earlier list in
     * place.
     */
    private List<SSLCertificate> cert;

    public ImportCertPage() {
        super(NAME);
        setTitle(Messages.installCertificateTitle);
        setMessage(Messages.installCertificateMessage);
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
     */
    public void createControl(Composite parent) {
        Composite comp = new Composite(parent, SWT.NONE);
        comp.setLayout(new GridLayout(1, false));
        
        Label directionsLabel = new Label(comp, SWT.NONE);
        directionsLabel.setText(Messages.importCertDirections);
        
        importedCert=new Text(comp,SWT.BORDER|SWT.MULTI|SWT.H_SCROLL|SWT.V_SCROLL);
        // Fills the page both ways and scrolls, so a chain of several long PEM blocks stays
        // editable.
        importedCert.setLayoutData(new GridData(GridData.FILL,GridData.FILL,true,true));
        
        Button importButton=new Button(comp,SWT.PUSH);
        importButton.setText(Messages.importCertButton);
        importButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                importCert();
            };
        });
        setControl(comp);
    }
    
    /* (non-Javadoc)
     * @see com.obmenix.isxc.widgetutils.ErrorMessagingWizardPage#getNextPage()
     */
    @Override
    public IWizardPage getNextPage() {
        // Looked up by name in the wizard, so the confirmation page must be registered under
        // CertChangeConfirmationPage.NAME.
        return getWizard().getPage(CertChangeConfirmationPage.NAME);
    }
    
    /**
     * Lets the user pick a certificate file and reads its contents into the text box
     */
    private void importCert() {
        boolean generalError=false;
        FileDialog fd = new FileDialog(Display.getDefault().getActiveShell(), SWT.OPEN);
        fd.setText(Messages.importCertTitle);
        // open returns null when the user cancels, and then nothing changes.
        String selected=fd.open();
        if (selected!=null) {
            String chosenFileName=fd.getFileName ();
            String chosenFilePath=fd.getFilterPath();
            // Rebuilt from the dialog's folder and file name rather than from the returned path.
            File incomingCert=new File(chosenFilePath,chosenFileName);
            // A missing file marks an error, but the read below is still attempted. Either outcome
            // ends in one error dialog, and if the read throws the box keeps its earlier text.
            if (!incomingCert.exists()) {
                generalError=true;
            }
            // read the contents into the box
            try {
                importedCert.setText(FileUtils.readContents(incomingCert));
            } catch (Exception ex) {
                generalError=true;
            }
            if (generalError) {
                MessageDialog.openError(getShell(), Messages.invalidCertError, Messages.selectedCertNotValid);
            } 
        }
    }
    
    public boolean isValidCert() {
        try {
            // Success means no exception was thrown. Any failure, including a runtime or cast
            // error, is logged and returns false without touching cert.
            cert=readCertificate(importedCert.getText());
            return true;
        } catch (Exception e) {
            Logger.getInstance().logError("Error reading certificate.",e);
            return false;
        }
    }
    
    public List<SSLCertificate> getCert() {
        return cert;
    }

    /* (non-Javadoc)
     * @see com.obmenix.isxc.widgetutils.ErrorMessagingWizardPage#setInitialFocus()
     */
    @Override
    public void setInitialFocus() {
        importedCert.setFocus();
    }
    
    /**
     * Reads the certificate info from a string. The certificate info should
     * be in PEM (Base64) format.
     * 
     * @param certificate
     *                the certificate string.
     * @return the certificates read from the string.
     * @throws IOException.
     * @throws CertificateException.
     */
    private List<SSLCertificate> readCertificate(String certificate) throws IOException, CertificateException {
        List<SSLCertificate> certList;
        // UTF-8 bytes of the text; ASCII PEM content gives one byte per character.
        byte[] bytes = certificate.getBytes("UTF-8");
        InputStream inputStream = new ByteArrayInputStream(bytes);
        try {
            certList = new ArrayList<SSLCertificate>();
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            // generateCertificates reads every certificate in the stream, so three pasted PEM
            // blocks yield a list of three in the same order. An X.509 factory produces
            // X509Certificate instances, which makes the cast below hold.
            Collection<? extends Certificate> certificates=cf.generateCertificates(inputStream);
            for (Certificate cert: certificates) {
                certList.add(new SSLCertificate((X509Certificate)cert));
            }
            return certList;
        }
        finally {
            // The in-memory stream is closed whether parsing succeeds or throws.
            inputStream.close();
        }
    }

}
