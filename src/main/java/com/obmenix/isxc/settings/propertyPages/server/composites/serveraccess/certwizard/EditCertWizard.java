/*
 * Wizard that changes the server's SSL certificate: it holds the server's current SSLConfig and
 * registers the choice, parameter, import, CSR and confirmation pages. As page-changing and
 * page-changed listener it fills pages on entry, sets and clears the completion flags that
 * canFinish reads, and switches context help and focus per page. performFinish runs either the
 * self-signed or the install requester against the connected host, depending on ChooseWiselyPage's
 * choice. Server errors returned as a 500 with an UnresolvedMemo are turned into localized
 * messages through errorMessageMap.
 */
package com.obmenix.isxc.settings.propertyPages.server.composites.serveraccess.certwizard;

import com.obmenix.isxc.login.ServerConnectionData;
import com.obmenix.isxc.settings.Messages;
import com.obmenix.isxc.settings.requesters.CreateSelfSignedSSLRequester;
import com.obmenix.isxc.settings.requesters.InstallSSLRequester;
import com.netbotz.nls.UnresolvedMemo;
import com.netbotz.ssl.SSLConfig;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.IPageChangingListener;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.dialogs.PageChangingEvent;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;

public class EditCertWizard extends Wizard implements IPageChangingListener, IPageChangedListener
{
    /**
     * The server's current parameters, reloaded into CertParamPage each time it is entered from
     * any page except the confirmation page.
     */
    private final SSLConfig config;
    /**
     * Saved in createPageControls so pageChanged can switch the help context; it stays null until
     * then.
     */
    private Composite pageContainer;
    /**
     * Maps server message keys to localized text; any key not listed falls back to the general
     * certificate error.
     */
    private final Map<String, String> errorMessageMap = new HashMap<String, String>();

    public EditCertWizard(SSLConfig config)
    {
        this.config = config;
        errorMessageMap.put("cert.install.error.privkey.none", Messages.errorNoPrivateKey);
        errorMessageMap.put("cert.install.error.privkey.mismatch", Messages.errorPrivateKeyMismatch);
        errorMessageMap.put("cert.install.error", Messages.errorGeneralCertError);
        errorMessageMap.put("cryptopol.key.error", Messages.errorCertKeyLength);
    }

    @Override
    public void createPageControls(Composite pageContainer)
    {
        super.createPageControls(pageContainer);
        // Stored after super has built all page controls.
        this.pageContainer = pageContainer;
        PlatformUI.getWorkbench().getHelpSystem()
            .setHelp(pageContainer, "com.obmenix.isxc.settings.EditCertWizard_ChooseWiselyPage_ContextId"); //$NON-NLS-1$
        setHelpAvailable(true);
    }

    @Override
    public void addPages()
    {
        // Adding order sets the start page; after that, navigation follows each page's
        // getNextPage.
        addPage(new ChooseWiselyPage());
        addPage(new CertParamPage());
        addPage(new ImportCertPage());
        addPage(new CSRPage());
        addPage(new CertChangeConfirmationPage());
        setWindowTitle(Messages.sslCertWizardTitle); 
    }

    @Override
    public boolean canFinish()
    {
        boolean result = false;
        ChooseWiselyPage choosePage = (ChooseWiselyPage)getPage(ChooseWiselyPage.NAME);

        // The CSR path finishes on CSRPage; the other two finish on the confirmation page, whose
        // flag is only set while it is shown.
        if(choosePage.getChoice() == ChooseWiselyPage.CSR)
        {
            result = getPage(CSRPage.NAME).isPageComplete();
        }
        else
        {
            result = getPage(CertChangeConfirmationPage.NAME).isPageComplete();
        }

        return result;
    }

    @Override
    public boolean performFinish()
    {
        ChooseWiselyPage choosePage = (ChooseWiselyPage)getPage(ChooseWiselyPage.NAME);
        // Nothing is sent for the CSR choice here, because the CSR was already requested when
        // CSRPage was entered.
        if(choosePage.getChoice() == ChooseWiselyPage.SELF_SIGNED)
        {
            CertParamPage page = (CertParamPage)getPage(CertParamPage.NAME);
            CreateSelfSignedSSLRequester req =
                new CreateSelfSignedSSLRequester(ServerConnectionData.getInstance().getHost(), page.getConfig());
            req.run();

            // A dialog is shown only for an HTTP 500 carrying an UnresolvedMemo; e.g. key
            // "cryptopol.key.error" shows errorCertKeyLength, an unlisted key shows
            // errorGeneralCertError, and other outcomes show nothing.
            if (req.getURLReturnCode() == 500 && req.getHttpError().getMemo() instanceof UnresolvedMemo)
            {
                UnresolvedMemo memo = (UnresolvedMemo) req.getHttpError().getMemo();
                String errorMessage = errorMessageMap.get(memo.getMsgKey());
                errorMessage = (errorMessage == null) ? Messages.errorGeneralCertError : errorMessage;
                MessageDialog.openError(getShell(), Messages.errorInstallCertTitle, errorMessage); 
            }
        }
        else if(choosePage.getChoice() == ChooseWiselyPage.INSTALL_CERT)
        {
            ImportCertPage page = (ImportCertPage)getPage(ImportCertPage.NAME);
            InstallSSLRequester req = 
                new InstallSSLRequester(ServerConnectionData.getInstance().getHost(), page.getCert());
            req.run();
            
            if (req.getURLReturnCode() == 500 && req.getHttpError().getMemo() instanceof UnresolvedMemo)
    		{
    			UnresolvedMemo memo = (UnresolvedMemo) req.getHttpError().getMemo();
    			String errorMessage = errorMessageMap.get(memo.getMsgKey());
                errorMessage = (errorMessage == null) ? Messages.errorGeneralCertError : errorMessage;
                MessageDialog.openError(getShell(), Messages.errorInstallCertTitle, errorMessage); 
    		}
        }

        // Always true, so the wizard closes even after an error dialog.
        return true;
    }

    public void handlePageChanging(PageChangingEvent event)
    {
        // Moving from import to confirmation validates the certificate first; setting doit to
        // false keeps the user on the import page.
        if (event.getCurrentPage() instanceof ImportCertPage
                && event.getTargetPage() instanceof CertChangeConfirmationPage)
        {
            event.doit = ((ImportCertPage)getPage(ImportCertPage.NAME)).isValidCert();
            if(event.doit)
            {
                ((CertChangeConfirmationPage)getPage(CertChangeConfirmationPage.NAME)).setPageComplete(true);
            }
            else
            {
                MessageDialog.openError(getShell(), Messages.invalidCertError, Messages.invalidCertErrorDesc);
            }
        }
        else if (event.getTargetPage() instanceof CertChangeConfirmationPage)
        {
            ((CertChangeConfirmationPage)getPage(CertChangeConfirmationPage.NAME)).setPageComplete(true);
        }

        // Leaving the confirmation page, including by Back, clears its flag so Finish is disabled
        // again.
        if (event.getCurrentPage() instanceof CertChangeConfirmationPage)
        {
            ((CertChangeConfirmationPage)getPage(CertChangeConfirmationPage.NAME)).setPageComplete(false);
        }

        // Each entry to the CSR page sends a new request to the server before the page is shown,
        // then marks it complete.
        if(event.getTargetPage() instanceof CSRPage)
        {
            ((CSRPage)getPage(CSRPage.NAME)).loadCSR();
            ((CSRPage)getPage(CSRPage.NAME)).setPageComplete(true);
        }

        // Coming Back from confirmation keeps the user's edits; entering from any other page
        // overwrites the fields with the server's config.
        if (event.getTargetPage() instanceof CertParamPage && !(event.getCurrentPage() instanceof CertChangeConfirmationPage))
        {
            ((CertParamPage)getPage(CertParamPage.NAME)).loadParams(config);
        }

        // Leaving the CSR page clears its flag so canFinish no longer passes for the CSR choice.
        if(event.getCurrentPage() instanceof CSRPage)
        {
            ((CSRPage)getPage(CSRPage.NAME)).setPageComplete(false);
        }
    }

    public void pageChanged(PageChangedEvent event)
    {
        // For each page type the help context is switched and the page's initial focus is set
        // after it is displayed.
        if (event.getSelectedPage() instanceof CertChangeConfirmationPage)
        {
        	PlatformUI.getWorkbench().getHelpSystem()
            .setHelp(pageContainer, "com.obmenix.isxc.settings.EditCertWizard_CertChangeConfirmationPage_ContextId"); //$NON-NLS-1$
            ((CertChangeConfirmationPage)event.getSelectedPage()).setInitialFocus();
        }
        else if (event.getSelectedPage() instanceof CertParamPage)
        {
        	PlatformUI.getWorkbench().getHelpSystem()
            .setHelp(pageContainer, "com.obmenix.isxc.settings.EditCertWizard_CertParamPage_ContextId"); //$NON-NLS-1$
            ((CertParamPage)event.getSelectedPage()).setInitialFocus();
        }
        else if (event.getSelectedPage() instanceof ChooseWiselyPage)
        {
        	PlatformUI.getWorkbench().getHelpSystem()
            .setHelp(pageContainer, "com.obmenix.isxc.settings.EditCertWizard_ChooseWiselyPage_ContextId"); //$NON-NLS-1$
            ((ChooseWiselyPage)event.getSelectedPage()).setInitialFocus();
        }
        else if (event.getSelectedPage() instanceof CSRPage)
        {
        	PlatformUI.getWorkbench().getHelpSystem()
            .setHelp(pageContainer, "com.obmenix.isxc.settings.EditCertWizard_CSRPage_ContextId"); //$NON-NLS-1$
            ((CSRPage)event.getSelectedPage()).setInitialFocus();
        }
        else if (event.getSelectedPage() instanceof ImportCertPage)
        {
        	PlatformUI.getWorkbench().getHelpSystem()
            .setHelp(pageContainer, "com.obmenix.isxc.settings.EditCertWizard_ImportCertPage_ContextId"); //$NON-NLS-1$
            ((ImportCertPage)event.getSelectedPage()).setInitialFocus();
        }
        
    
    }
}
