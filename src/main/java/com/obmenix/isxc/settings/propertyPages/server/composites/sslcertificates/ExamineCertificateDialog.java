/*
 * A read-only dialog showing the details of one SSLCertificate passed in at construction. The
 * dialog area stacks four groups in one column, in this order: subject, issuer, validity and
 * fingerprint. Each group is a two-column grid with the caption on the left and the value on the
 * right. Null subject and issuer fields show as empty text, dates are formatted for the default
 * locale, and an expiry time already past is drawn in red. The only button closes the dialog.
 */
package com.obmenix.isxc.settings.propertyPages.server.composites.sslcertificates;

import com.obmenix.isxc.settings.Messages;
import com.ibm.icu.text.DateFormat;
import com.netbotz.ssl.SSLCertificate;

import java.util.Calendar;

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
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Show certificate details
 */
public class ExamineCertificateDialog extends Dialog {

    /**
     * Source of every value shown; each accessor is called once while the dialog area is built,
     * and the labels are not refreshed afterwards.
     */
    private final SSLCertificate certificate;

    /**
     * @param parentShell
     *            the parent shell
     * @param certificate
     *            the certificate to display
     */
    protected ExamineCertificateDialog(Shell parentShell, SSLCertificate certificate) {
        // Protected, so only classes in this package or subclasses can create the dialog.
        super(parentShell);
        this.certificate = certificate;
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.jface.dialogs.Dialog#configureShell(org.eclipse.swt.widgets.Shell)
     */
    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        // Only the title is set, so the shell takes the size JFace computes from the four groups.
        newShell.setText(Messages.examineCertificateDialogTitle);
    }

    /**
     * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
     */
    @Override
    protected Control createDialogArea(Composite parent) {
        Composite content = new Composite(parent, SWT.SINGLE);
        // A single-column grid places each group below the previous one in call order, so
        // reordering the four calls below reorders the groups on screen.
        content.setLayout(new GridLayout(1, true));
        
        addIssuedToContent(content);
        addIssuedByContent(content);
        addValidityContent(content);
        addFingerprintsContent(content);
        
        return content;
    }
    
    /**
     * @see org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(org.eclipse.swt.widgets.Composite)
     */
    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // The base Dialog's buttonPressed acts only on the OK and Cancel ids, so the close() in
        // this listener is what ends the dialog.
        Button closeButton = createButton(parent, IDialogConstants.CLOSE_ID, 
                                                  IDialogConstants.CLOSE_LABEL, 
                                                  true);
        closeButton.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {}

            @Override
            public void widgetSelected(SelectionEvent e) {
                close();
            }
            
        });
    }


    /**
     * Adds the "Fingerprints" header, labels and values to the parent composite
     * 
     * @param content the composite containing the "Fingerprints" controls
     */
    private void addFingerprintsContent(Composite content) {
        Group fingerprintsHeaderLabel = new Group(content, SWT.BOLD);
        fingerprintsHeaderLabel.setText(Messages.fingerprintHeaderLabel);
        // Two columns filled left to right, so each caption must be created directly before its
        // value to share its row; adding a caption without a value shifts every later pair.
        fingerprintsHeaderLabel.setLayout(new GridLayout(2, false));
        GridData data = new GridData(GridData.FILL_BOTH);
        fingerprintsHeaderLabel.setLayoutData(data);
        
        // label
        Label sha1Label = new Label(fingerprintsHeaderLabel, SWT.RIGHT);
        sha1Label.setText(Messages.sha1FingerprintLabel);
        GridData d = new GridData();
        // A preferred width of 130 pixels. The widest control in the first column sets that
        // column's width, so this also widens the column for any caption added below it.
        d.widthHint = 130;
        sha1Label.setLayoutData(d);
        
        // value
        Label sha1Value = new Label(fingerprintsHeaderLabel, SWT.NONE);
        // Shows the SHA-1 fingerprint string exactly as the certificate returns it.
        sha1Value.setText(certificate.getSHA1());
        sha1Value.setLayoutData(new GridData());

        
    }

    /**
     * Adds the "Validity" header, labels and values to the parent composite
     * 
     * @param content the composite containing the "Validity" controls
     */
    private void addValidityContent(Composite content) {
        Group validityHeaderLabel = new Group(content, SWT.BOLD);
        validityHeaderLabel.setText(Messages.validityHeaderLabel);
        validityHeaderLabel.setLayout(new GridLayout(2, false));
        GridData data = new GridData(GridData.FILL_BOTH);
        validityHeaderLabel.setLayoutData(data);
        
        // label
        Label serialNumberLabel = new Label(validityHeaderLabel, SWT.NONE);
        serialNumberLabel.setText(Messages.serialNumberLabel);
        serialNumberLabel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
        
        // value
        Label serialNumberValue = new Label(validityHeaderLabel, SWT.NONE);
        // The serial number is shown as the string the certificate returns, with no reformatting.
        serialNumberValue.setText(certificate.getSerialNumber());
        serialNumberValue.setLayoutData(new GridData());
        
        // label
        Label issuedOnLabel = new Label(validityHeaderLabel, SWT.RIGHT);
        issuedOnLabel.setText(Messages.issuedOnLabel);
        GridData d = new GridData();
        // The only width hint in this group. The other captions use end alignment, so they sit
        // flush right inside the column this hint widens.
        d.widthHint = 130;
        issuedOnLabel.setLayoutData(d);
        
        // value
        Label issuedOnValue = new Label(validityHeaderLabel, SWT.NONE);
        // ICU date-time format with a short date style and a medium time style, both in the
        // default locale.
        issuedOnValue.setText(DateFormat.getDateTimeInstance(
                                         DateFormat.SHORT, 
                                         DateFormat.MEDIUM).format(certificate.getIssuedOn()));
        issuedOnValue.setLayoutData(new GridData());
        
        // label
        Label expiresLabel = new Label(validityHeaderLabel, SWT.NONE);
        expiresLabel.setText(Messages.expiresLabel);
        expiresLabel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
        
        // value
        Label expiresValue = new Label(validityHeaderLabel, SWT.NONE);
        expiresValue.setText(DateFormat.getDateTimeInstance(
                                        DateFormat.SHORT, 
                                        DateFormat.MEDIUM).format(certificate.getExpires()));
        // Only an expiry strictly before the current instant turns the value red. A certificate
        // that expired one second ago is red; one expiring at this exact millisecond or later
        // keeps the default color.
        Calendar now = Calendar.getInstance();
        if(certificate.getExpires().before(now.getTime())) {
            expiresValue.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_RED));
        }
        expiresValue.setLayoutData(new GridData());
    }

    /**
     * Adds the "Issued To" header, labels and values to the parent composite
     * 
     * @param content the composite containing the "Issued To" controls
     */
    private void addIssuedToContent(Composite content) {
        Group issuedToHeaderLabel = new Group(content, SWT.BOLD);
        issuedToHeaderLabel.setText(Messages.issuedToLabel);
        issuedToHeaderLabel.setLayout(new GridLayout(2, false));
        GridData data = new GridData(GridData.FILL_BOTH);
        issuedToHeaderLabel.setLayoutData(data);
        
        // label
        Label commonNameLabel = new Label(issuedToHeaderLabel, SWT.RIGHT);
        commonNameLabel.setText(Messages.commonNameLabel);
        commonNameLabel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
        
        // value
        Label commonNameValue = new Label(issuedToHeaderLabel, SWT.NONE);
        // Null subject fields become empty text, because SWT's Label.setText rejects null.
        commonNameValue.setText((certificate.getIssuedTo().getCommonName() == null) 
                                 ? "" 
                                 : certificate.getIssuedTo().getCommonName());
        commonNameValue.setLayoutData(new GridData());
        
        // label
        Label organizationLabel = new Label(issuedToHeaderLabel, SWT.NONE);
        organizationLabel.setText(Messages.organizationLabel);
        organizationLabel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
        
        // value
        Label organizationValue = new Label(issuedToHeaderLabel, SWT.NONE);
        organizationValue.setText((certificate.getIssuedTo().getOrganization() == null) 
                                   ? ""
                                   : certificate.getIssuedTo().getOrganization());
        organizationValue.setLayoutData(new GridData());
        
        // label
        Label organizationUnitLabel = new Label(issuedToHeaderLabel, SWT.NONE);
        organizationUnitLabel.setText(Messages.organizationalUnitLabel);
        organizationUnitLabel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
        
        // value
        Label organizationUnitValue = new Label(issuedToHeaderLabel, SWT.NONE);
        organizationUnitValue.setText((certificate.getIssuedTo().getOrganizationalUnit() == null) 
                                       ? "" 
                                       : certificate.getIssuedTo().getOrganizationalUnit());
        organizationUnitValue.setLayoutData(new GridData());
    }
    
    /**
     * Adds the "Issued By" header, labels and values to the parent composite
     * 
     * @param content the composite containing the "Issued By" controls
     */
    private void addIssuedByContent(Composite content) {
        Group issuedByHeaderLabel = new Group(content, SWT.BOLD);
        issuedByHeaderLabel.setText(Messages.issuedByLabel);
        issuedByHeaderLabel.setLayout(new GridLayout(2, false));
        GridData data = new GridData(GridData.FILL_BOTH);
        issuedByHeaderLabel.setLayoutData(data);
        
        // label
        Label commonNameLabel = new Label(issuedByHeaderLabel, SWT.RIGHT);
        commonNameLabel.setText(Messages.commonNameLabel);
        commonNameLabel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
        
        // value
        Label commonNameValue = new Label(issuedByHeaderLabel, SWT.NONE);
        // When the issuer's common name is null, setText is skipped and the label keeps its
        // initial empty text, so it looks the same as the other null fields.
        if (certificate.getIssuedBy().getCommonName() != null )
        {
            commonNameValue.setText((certificate.getIssuedBy().getCommonName() == null) 
                    ? "" 
                    : certificate.getIssuedBy().getCommonName());
        }
        commonNameValue.setLayoutData(new GridData());
        
        // label
        Label organizationLabel = new Label(issuedByHeaderLabel, SWT.NONE);
        organizationLabel.setText(Messages.organizationLabel);
        organizationLabel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
        
        // value
        Label organizationValue = new Label(issuedByHeaderLabel, SWT.NONE);
        // Organization and unit follow the same null-to-empty rule as the subject group.
        organizationValue.setText((certificate.getIssuedBy().getOrganization() == null) 
                                   ? "" 
                                   : certificate.getIssuedBy().getOrganization());
        organizationValue.setLayoutData(new GridData());
        
        // label
        Label organizationUnitLabel = new Label(issuedByHeaderLabel, SWT.NONE);
        organizationUnitLabel.setText(Messages.organizationalUnitLabel);
        organizationUnitLabel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
        
        // value
        Label organizationUnitValue = new Label(issuedByHeaderLabel, SWT.NONE);
        organizationUnitValue.setText((certificate.getIssuedBy().getOrganizationalUnit() == null) 
                                       ? "" 
                                       : certificate.getIssuedBy().getOrganizationalUnit());
        organizationUnitValue.setLayoutData(new GridData());
    }
}
