/*
 * Shows a certificate signing request generated by the server in a read-only, scrolling text box.
 * loadCSR reads the current parameters from the wizard's CertParamPage and sends them, with the
 * connected host, through CreateSSLCSRRequester. On success it writes the returned CSR into the
 * box and resizes the page. The wizard calls loadCSR each time this page is about to be shown, so
 * createControl must already have run, and getNextPage returning null makes this the last page on
 * its path.
 */
package com.obmenix.isxc.settings.propertyPages.server.composites.serveraccess.certwizard;

import com.obmenix.isxc.login.ServerConnectionData;
import com.obmenix.isxc.settings.Messages;
import com.obmenix.isxc.settings.requesters.CreateSSLCSRRequester;
import com.obmenix.isxc.widgetutils.ErrorMessagingWizardPage;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class CSRPage extends ErrorMessagingWizardPage
{
    /**
     * Created in createControl; loadCSR and setInitialFocus dereference it, so both depend on the
     * control already being built.
     */
    private Text certReq;
    public static final String NAME = "CSRPage"; //$NON-NLS-1$

    public CSRPage()
    {
        super(NAME);
        setTitle(Messages.certSigningReqTitle);
        setMessage(Messages.certSigningReq);
        // Starts incomplete; EditCertWizard marks it complete after loading the CSR on entry and
        // clears the flag again when the user leaves.
        setPageComplete(false);
    }

    public void createControl(Composite parent)
    {
        Composite comp = new Composite(parent, SWT.NONE);
        comp.setLayout(new GridLayout(1, false));
        certReq = new Text(comp, SWT.BORDER | SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.WRAP);
        GridData gd = new GridData();
        gd.heightHint = 200;
        certReq.setLayoutData(gd);
        setControl(comp);
    }

    public void loadCSR()
    {
        // The cast relies on the wizard having registered a CertParamPage under this name; the
        // parameters are read fresh on every call.
        CertParamPage page = (CertParamPage) getWizard().getPage(CertParamPage.NAME);
        CreateSSLCSRRequester csrreq = new CreateSSLCSRRequester(page.getConfig(), ServerConnectionData.getInstance().getHost());
        csrreq.run();
        // When the request fails, setText is skipped and the box keeps whatever it showed before,
        // which is empty on the first visit.
        if (csrreq.isSuccess())
        {
            certReq.setText(csrreq.getSettings().getCSR());
            // Layout and then pack so the composite resizes around the new text.
            certReq.getParent().layout();
            certReq.getParent().pack();
        }
    }

    @Override
    public IWizardPage getNextPage()
    {
        // Null means no following page, so the wizard offers no Next from here.
        return null;
    }

    @Override
    public void setInitialFocus()
    {
        certReq.setFocus();
    }
}
