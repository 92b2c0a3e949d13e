/*
 * Confirmation page that only displays a label warning that the current certificate will be
 * overwritten. It has no inputs; its completion flag is set and cleared by EditCertWizard as the
 * user enters and leaves it, and canFinish reads that flag for the self-signed and install
 * choices.
 */
package com.obmenix.isxc.settings.propertyPages.server.composites.serveraccess.certwizard;

import com.obmenix.isxc.settings.Messages;
import com.obmenix.isxc.widgetutils.ErrorMessagingWizardPage;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class CertChangeConfirmationPage extends ErrorMessagingWizardPage
{
    public static final String NAME = "CertChangeConfirmation"; //$NON-NLS-1$
    private Label overwriteCertLabel;

    public CertChangeConfirmationPage()
    {
        super(NAME);
        setTitle(Messages.certConfirmationPageTitle);
        setMessage(Messages.certConfirmationPageMessage);
        // Starting incomplete keeps Finish disabled until the wizard marks the page complete when
        // the user moves onto it.
        setPageComplete(false);
    }

    public void createControl(Composite parent)
    {
        Composite comp = new Composite(parent, SWT.NONE );
        comp.setLayout(new GridLayout(1, false));
        overwriteCertLabel = new Label(comp, SWT.NONE);
        overwriteCertLabel.setText(Messages.overwriteCertMessage);
        setControl(comp);
    }

    @Override
    public void setInitialFocus()
    {
        // forceFocus is used because the only widget is a Label, which ordinary setFocus would not
        // give focus to.
        overwriteCertLabel.forceFocus();
    }

}
