/*
 * First page of the certificate wizard: three radio buttons choose between regenerating a
 * self-signed certificate, installing a certificate, or creating a CSR, with self-signed
 * preselected. getChoice turns the selection into one of the SELF_SIGNED, INSTALL_CERT or CSR
 * constants, which CertParamPage uses for routing and EditCertWizard uses in canFinish and
 * performFinish. getNextPage sends the install choice to ImportCertPage and both other choices to
 * CertParamPage, since both need certificate parameters.
 */
package com.obmenix.isxc.settings.propertyPages.server.composites.serveraccess.certwizard;

import com.obmenix.isxc.settings.Messages;
import com.obmenix.isxc.widgetutils.ErrorMessagingWizardPage;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class ChooseWiselyPage extends ErrorMessagingWizardPage 
{
    public static final String NAME = "ChooseWiselyPage"; //$NON-NLS-1$
    /**
     * Choice values read by other pages; the shown code only compares them for equality.
     */
    public static final int SELF_SIGNED = 1;
    public static final int INSTALL_CERT = 2;
    public static final int CSR          = 4;
    public static final String COMMON_NAME_CODE         = "CN";
    public static final String ORGANIZATION_CODE        = "O";
    public static final String ORGANIZATION_UNIT_CODE   = "OU";
    public static final String STATE_CODE               = "ST";
    public static final String LOCALITY_CODE            = "L";
    public static final String COUNTRY_CODE             = "C";
    public static final String CSR_CODE                 = "CSR";
    private Button regenSelfSigned;
    private Button installCert;
    private Button csr;

    public ChooseWiselyPage()
    {
        super(NAME);
        setTitle(Messages.certActionTitle);
        setMessage(Messages.certActionMessage);
    }

    public void createControl(Composite parent)
    {
        Composite comp = new Composite(parent, SWT.BORDER);
        comp.setLayout(new GridLayout(1, false));
        regenSelfSigned = new Button(comp, SWT.RADIO);
        regenSelfSigned.setText(Messages.choiceSelfSigned);
        // Preselecting self-signed means getChoice returns SELF_SIGNED until the user picks
        // otherwise.
        regenSelfSigned.setSelection(true);
        installCert = new Button(comp, SWT.RADIO);
        installCert.setText(Messages.choiceInstall);
        csr = new Button(comp, SWT.RADIO);
        // The CSR code is substituted into the localized label text.
        csr.setText(NLS.bind(Messages.choiceCSR, CSR_CODE));
        setControl(comp);
    }

    @Override
    public IWizardPage getNextPage()
    {
        IWizardPage page;
        // Only install needs a different page; self-signed and CSR share the parameter page and
        // split later in CertParamPage.getNextPage.
        if (installCert.getSelection())
        {
            page = getWizard().getPage(ImportCertPage.NAME);
        } else
        {
            page = getWizard().getPage(CertParamPage.NAME);
        }
        return page;
    }

    public int getChoice(){
        // Self-signed is the fallback when neither of the other two buttons is selected.
        int choice = SELF_SIGNED;
        if(installCert.getSelection())
        {
            choice = INSTALL_CERT;
        }
        else if(csr.getSelection())
        {
            choice = CSR;
        }
        return choice;
    }

    @Override
    public void setInitialFocus()
    {
        regenSelfSigned.setFocus();        
    }
}
