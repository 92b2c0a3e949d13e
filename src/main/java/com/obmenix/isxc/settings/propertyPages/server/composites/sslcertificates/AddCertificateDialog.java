/*
 * A dialog in which the user pastes certificate text, or imports it from a file, and adds it to
 * the certificate service given at construction. The import button reads the chosen file, checks
 * that it parses as an SSLCertificate and puts it in the text field, converting content without a
 * PEM header into PEM text first. The add button parses whatever the field holds. It refuses a
 * certificate the service already contains; otherwise it adds it, sets the OK return code and
 * closes. A parse failure shows an error box and leaves the dialog open for another try.
 */
package com.obmenix.isxc.settings.propertyPages.server.composites.sslcertificates;

import com.obmenix.isxc.logging.Logger;
import com.obmenix.isxc.settings.Messages;
import com.obmenix.isxc.settings.model.sslcert.ISSLCertificateService;
import com.obmenix.isxc.widgetutils.WidgetUtils;
import com.netbotz.ssl.SSLCertificate;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateException;
import java.util.Base64;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog to add a certificate to the truststore
 */
public class AddCertificateDialog extends Dialog {

    /**
     * Not one of the JFace ids, so the base Dialog's buttonPressed does nothing for it, and the
     * listener below alone decides what the add button does.
     */
    private static final int ADD_BUTTON_ID = 555;

    /**
     * Asked first whether the certificate is already present, then given the certificate to add.
     */
    private final ISSLCertificateService certService;

    private Text certificateText;

    /**
     * Creates the dialog
     * 
     * @param parentShell
     *            the parent shell
     * @param certService
     *            the service the certificate is added to
     */
    public AddCertificateDialog(Shell parentShell, ISSLCertificateService certService) {
        super(parentShell);
        this.certService = certService;
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.dialogs.Dialog#configureShell(org.eclipse.swt.widgets.Shell)
     */
    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        
        newShell.setText(Messages.addCertificateDialogTitle);
        
        // A fixed 500 by 300 pixel shell instead of a size computed from the contents.
        newShell.setSize(500,300);
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(org.eclipse.swt.widgets.Composite)
     */
    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        Button addButton = createButton(parent, ADD_BUTTON_ID, Messages.addButtonLabel, 
                                                 true);
        Button cancelButton = createButton(parent, IDialogConstants.CANCEL_ID, 
                                                   IDialogConstants.CANCEL_LABEL, 
                                                   false);
        addButton.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {}

            @Override
            public void widgetSelected(SelectionEvent e) {
                addPressed();
            }
            
        });
        
        cancelButton.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {}

            @Override
            public void widgetSelected(SelectionEvent e) {
                // Ends the dialog without calling the service.
                close();
            }
            
        });
    }
    
    /**
     * Executed when the add button is pressed
     */
    protected void addPressed() {
        // The text is parsed only here, so any edits made after an import are what gets added.
        try {
            SSLCertificate cert = new SSLCertificate(certificateText.getText());
            
            // The duplicate check comes before adding. On a match the dialog stays open with an
            // error box and the service is left unchanged.
            if (certService.containsCert(cert)) {
                MessageBox messageBox = new MessageBox(new Shell(), SWT.APPLICATION_MODAL | SWT.ICON_ERROR);
                messageBox.setText(Messages.certificateAlreadyExistsTitle);
                messageBox.setMessage(Messages.certificateAlreadyExistsMessage);
                messageBox.open();
            } else {
                certService.addJavaCert(cert);
                // The OK code is set just before closing, and open() hands it back to the caller
                // once the dialog is gone.
                this.setReturnCode(Dialog.OK);
                this.close();
            }
        } catch (CertificateException e) {
            MessageBox messageBox = new MessageBox(new Shell(), SWT.APPLICATION_MODAL | SWT.ICON_ERROR);
            messageBox.setText(Messages.addCertificateErrorTitle);
            messageBox.setMessage(Messages.addCertificateError);
            messageBox.open();
        }
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
     */
    @Override
    protected Control createDialogArea(Composite parent) {
        // Single column, top to bottom: instruction label, a text field taking all spare space,
        // then the import button.
        parent.setLayout(new GridLayout(1,false));
        Composite content = new Composite(parent, SWT.NONE);
        GridData data = new GridData(GridData.FILL_BOTH);
        content.setLayoutData(data);
        content.setLayout(new GridLayout(1,false));
        
        Label instructionLabel = new Label(content, SWT.NONE);
        instructionLabel.setText(Messages.addCertificateLabel);
        instructionLabel.setLayoutData(new GridData());
        
        certificateText = new Text(content, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
        GridData certData = new GridData(GridData.FILL_BOTH);
        certificateText.setLayoutData(certData);
        
        Button importButton = new Button(content, SWT.PUSH);
        importButton.setText(Messages.importButtonLabel);
        importButton.setLayoutData(new GridData());
        importButton.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {}

            @Override
            public void widgetSelected(SelectionEvent e) {
                FileDialog dialog = new FileDialog(getParentShell(), SWT.APPLICATION_MODAL);
                // Returns null on cancel, which skips everything below.
                String path = dialog.open();
                
                if(path != null) {
                    String certString = null;
                    
                    try {
                        StringBuffer buf = new StringBuffer();
                        
                        try {
                            final File file = new File(path);
                            FileInputStream inputStream = new FileInputStream(file);
                            try {
                                int ch = 0;
                                // Each byte from 0 to 255 becomes the char with the same code. The
                                // buffer therefore maps bytes one to one, and ISO-8859-1 below
                                // turns it back into the exact file bytes; a PEM file stays
                                // readable text this way.
                                while ((ch = inputStream.read()) > -1) {
                                    buf.append((char)ch);
                                }
                                inputStream.close();
                            } catch (final IOException e1) {
                                // A read error mid-file keeps whatever was read so far and goes on
                                // to validation.
                                Logger.getInstance().logError(e1.getMessage());
                            }
                        } catch (final FileNotFoundException e1) {
                            // A file that cannot be opened is only logged. The buffer stays empty,
                            // so the empty-text branch below shows the error box.
                            Logger.getInstance().logError(e1.getMessage());
                        }
                        certString = buf.toString();
                        
                        if(certString != null && certString.length() > 0) {
                            //Try to create an SSLCertificate from the text. If this throws
                            //an exception, the identified file does not contain a valid certificate
                            new SSLCertificate(certString);
                            // Text without a PEM header is Base64-encoded with MIME line breaks
                            // every 76 characters and wrapped in BEGIN and END CERTIFICATE lines,
                            // so a DER file ends up as one PEM block.
                            if (!certString.contains("-----BEGIN")) {
                                // a binary (DER) file: the text field can't hold its bytes, so it takes them as PEM
                                certString = "-----BEGIN CERTIFICATE-----\n"
                                        + Base64.getMimeEncoder().encodeToString(certString.getBytes(StandardCharsets.ISO_8859_1))
                                        + "\n-----END CERTIFICATE-----\n";
                            }
                            // Only text that parsed reaches the field, and it is parsed again when
                            // add is pressed.
                            certificateText.setText(certString);
                        } else {
                            MessageBox messageBox = new MessageBox(new Shell(), SWT.APPLICATION_MODAL | SWT.ICON_ERROR);
                            messageBox.setText(Messages.importCertificateErrorTitle);
                            messageBox.setMessage(Messages.addCertificateError);
                            messageBox.open();
                        }
                    } catch (CertificateException e1) {
                        // Thrown by the validation parse above; the text field keeps its earlier
                        // contents.
                        MessageBox messageBox = new MessageBox(new Shell(), SWT.APPLICATION_MODAL | SWT.ICON_ERROR);
                        messageBox.setText(Messages.importCertificateErrorTitle);
                        messageBox.setMessage(Messages.addCertificateError);
                        messageBox.open();
                    }
                }
            }
            
        });
        
        WidgetUtils.addTabHighlighting(parent);
        
        return content;
    }

}
