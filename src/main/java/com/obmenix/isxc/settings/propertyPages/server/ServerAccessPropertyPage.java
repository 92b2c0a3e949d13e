/*
 * Builds a property page with web server, SSH, SNMP and security policy tabs and applies their
 * changes through the server access service. The web server and SNMP composites report input
 * errors into a shared observable error list; the page observes it, showing the first error and
 * disabling Apply while any remain. Apply and OK run the same routine: it asks for confirmation
 * when web or security policy settings changed, copies values from the composites on the UI
 * thread, sends only the changed groups to the service in a background run, and reports a rejected
 * security policy with an error dialog.
 */
package com.obmenix.isxc.settings.propertyPages.server;

import com.obmenix.isxc.settings.Messages;
import com.obmenix.isxc.settings.model.serveraccess.IServerAccessService;
import com.obmenix.isxc.settings.model.serveraccess.SNMPSettings;
import com.obmenix.isxc.settings.model.serveraccess.SSHSettings;
import com.obmenix.isxc.settings.propertyPages.server.composites.serveraccess.SNMPServerComposite;
import com.obmenix.isxc.settings.propertyPages.server.composites.serveraccess.SSHServerComposite;
import com.obmenix.isxc.settings.propertyPages.server.composites.serveraccess.SecurityPolicyComposite;
import com.obmenix.isxc.settings.propertyPages.server.composites.serveraccess.WebServerComposite;
import com.obmenix.isxc.widgetutils.ObservableErrorList;
import com.netbotz.model.serveradmin.CryptoPolicySettings;
import com.netbotz.model.serveradmin.WebServerSettings;
import com.netbotz.net.url.HttpError;
import com.netbotz.nls.UnresolvedMemo;

import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.Observable;
import java.util.Observer;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PropertyPage;
import org.eclipse.ui.progress.IProgressService;

/**
 * This class represents the main property page for Server access. It is responsible for
 * creating the general page layout and creating the composites for the different section of
 * the property page. This is where the page button logic is done.
 */
public class ServerAccessPropertyPage  extends PropertyPage implements IWorkbenchPropertyPage, Observer {
	/**
	 * Passed only to the web server and SNMP composites; the SSH and security policy composites
	 * are built without it.
	 */
	private final ObservableErrorList errorList = new ObservableErrorList();
    private WebServerComposite webServerComposite;
		private SSHServerComposite sshServerComposite;
		private SNMPServerComposite snmpServerComposite;
		private SecurityPolicyComposite securityPolicyComposite;
		/**
		 * Holds the result of the latest setSecurityPolicy call; cleared at the start of each
		 * apply so an earlier failure is not reported again.
		 */
		private HttpError httpError;

	@Override
    protected Control createContents(final Composite parent) {
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.obmenix.isxc.settings.ServerAccessPropertyPageContextId");

		// Registered before the composites are created, so errors they report while being built
		// already reach update.
		this.errorList.addObserver(this);

		Composite serverAccessComp = new Composite(parent, SWT.FILL);
		serverAccessComp.setLayoutData(new GridData(SWT.FILL, SWT.NULL, true, false));
        serverAccessComp.setLayout(new GridLayout(1, false));

        TabFolder tabFolder = new TabFolder(serverAccessComp, SWT.FILL);
        tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        TabItem webServerTab = new TabItem(tabFolder, SWT.NONE);
        webServerTab.setText(Messages.webServerTabLabel);
        webServerComposite = new WebServerComposite(tabFolder, SWT.NONE, this.errorList);
        webServerTab.setControl(webServerComposite);

        TabItem sshServerTab = new TabItem(tabFolder, SWT.NONE);
        sshServerTab.setText(Messages.sshServerTabLabel);
        sshServerComposite = new SSHServerComposite(tabFolder, SWT.NONE);
        sshServerTab.setControl(sshServerComposite);

        TabItem snmpServerTab = new TabItem(tabFolder, SWT.NONE);
        snmpServerTab.setText(Messages.snmpServerTabLabel);
        snmpServerComposite = new SNMPServerComposite(tabFolder, SWT.NONE, errorList);
        snmpServerTab.setControl(snmpServerComposite);

        TabItem securityPolicyTab = new TabItem(tabFolder, SWT.NONE);
        securityPolicyTab.setText(Messages.securityPolicyTabLabel);
        securityPolicyComposite = new SecurityPolicyComposite(tabFolder, SWT.NONE);
        securityPolicyTab.setControl(securityPolicyComposite);

        return serverAccessComp;

    }

	    @Override
    protected void performApply() {
        applyServerAccessSettings();
    }

    @Override
    public boolean performOk() {
        return applyServerAccessSettings();
    }

	    /**
	     * Returns false to keep the page open when the restart question is declined or the
	     * security policy is rejected; otherwise true, including when nothing changed and no
	     * service call is made.
	     */
	    private boolean applyServerAccessSettings() {

			boolean webHasChanged = webServerComposite.hasChanged();
			boolean securityPolicyChanged = securityPolicyComposite.hasChanged();

	    	// Declining cancels the whole apply, so SSH and SNMP changes are not sent either.
	    	if (webHasChanged || securityPolicyChanged) {
	    		if (!MessageDialog.openQuestion(Display.getDefault().getActiveShell(), Messages.confirmationDialogTitle, Messages.webServerRestartDialogMessage)) {
	    			return false;
	    		}

	    		if (webHasChanged) {
	    			webServerComposite.updateSettings();
	    		}
	    	}

	    	// Values are copied into final locals here on the UI thread because the runnable below
	    	// runs forked and can capture only effectively final variables, not read widgets
	    	// safely from its own thread.
	    	final CryptoPolicySettings securityPolicy = securityPolicyComposite.getSecurityPolicy();
	    	// A disabled protocol is sent as port 0. Example: HTTP off and HTTPS on port 443 give
	    	// http 0 and https 443.
	    	final int http = webServerComposite.isHttpEnabled() ? webServerComposite.getHttpPort() : 0;
	    	final int https = webServerComposite.isHttpsEnabled() ? webServerComposite.getHttpsPort() : 0;
	    	final boolean hsts = webServerComposite.isHstsEnabled();

	    	boolean sshHasChanged = sshServerComposite.hasChanged();
	    	if (sshHasChanged) {
	    		sshServerComposite.updateSettings();
    		}
	    	final boolean isSSHRunning = sshServerComposite.isCurrentlyRunning();
	    	final boolean isSSHAtBoot = sshServerComposite.isAtBootTime();

	    	boolean snmpHasChanged = snmpServerComposite.hasChanged();
	    	if (snmpHasChanged) {
	    		snmpServerComposite.updateSettings();
    		}
	    	final boolean isSNMPEnabled = snmpServerComposite.isSnmpEnabled();
	    	final String snmpReadPassword = snmpServerComposite.getReadPassword();
	    	final String snmpWritePassword = snmpServerComposite.getWritePassword();
	    	final int snmpPort = snmpServerComposite.getPort();
	    	final String snmpSysContact = snmpServerComposite.getSysContact();
	    	final String snmpSysLocation = snmpServerComposite.getSysLocation();

	    	// reset error on first save request
	    	this.httpError = null;

			final IServerAccessService accessService  = PlatformUI.getWorkbench().
			getService(IServerAccessService.class);

	    	// Runs forked and without cancel; only the changed groups are sent, in the order web,
	    	// SSH, SNMP, security policy.
	    	if (webHasChanged || sshHasChanged || snmpHasChanged || securityPolicyChanged) {
		        IProgressService progress =  PlatformUI.getWorkbench().getProgressService();
				try {
					progress.run(true, false, new IRunnableWithProgress() {
			            @Override
						public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
			            	if (webHasChanged) {
			            		WebServerSettings settings = new WebServerSettings();
								settings.setHttpPort(http);
								settings.setHttpsPort(https);
								settings.setHstsEnabled(hsts);
			            		accessService.setWebSettings(settings);
			            	}

			            	if (sshHasChanged) {
								accessService.setSSHSettings(new SSHSettings (isSSHRunning, isSSHAtBoot));
			            	}

			    	    	if (snmpHasChanged) {
								accessService.setSNMPSettings(new SNMPSettings(isSNMPEnabled, snmpPort, snmpReadPassword, snmpWritePassword, snmpSysContact, snmpSysLocation));
			    	    	}

			            	if (securityPolicyChanged) {
			            		// Only the security policy call yields an error, stored in the
			            		// field so it can be read after the run returns.
			            		httpError = accessService.setSecurityPolicy(securityPolicy);
			            	}
			          }
			       });
				} catch (InvocationTargetException e) {
					throw new RuntimeException(e);
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
	    	}

	    	if (httpError != null){

	    		String errorMessage;

	    		// A memo with the key-length message key selects the key-length text; any other
	    		// error gives the general policy message.
	    		if (httpError.getMemo() instanceof UnresolvedMemo && ((UnresolvedMemo)httpError.getMemo()).getMsgKey().equals("cryptopol.key.error")) {
	    			errorMessage = Messages.errorPolicyKeyLength;
	    		} else {
	    			errorMessage = Messages.errorPolicyGeneral;
	    		}

	    		MessageDialog.openError(Display.getDefault().getActiveShell(), Messages.error, errorMessage);

	    		// The policy tab is reset after the error, and false keeps the page open.
	    		securityPolicyComposite.resetSettings();

	    		return false;
	    	}

	        return true;
		}

	    @Override
	    public void createControl(final Composite parent) {
	        // super.createControl creates the page buttons, so the defaults button can only be
	        // hidden after this call.
	        super.createControl(parent);
	        // Disable defaults button
	        getDefaultsButton().setVisible(false);
	    }

		@Override
		public void update(Observable arg0, Object arg1) {
			// Shows the first value the error map's values collection yields; an invalid page
			// cannot be confirmed with OK.
			if(this.errorList.getErrors().size() > 0) {

				Collection<String> values = this.errorList.getErrors().values();
				Object[] array = values.toArray();

				this.postMessage(true, (String)array[0]);
				this.setValid(false);
			} else {
				this.postMessage(false, null);
				this.setValid(true);
			}
		}

		/**
		 * Keeps the Apply button in step with the message: disabled while an error is shown,
		 * enabled once the message is cleared.
		 */
		private void postMessage(boolean isError, String errorMessage) {

			if (isError) {
				this.getApplyButton().setEnabled(false);
				this.setErrorMessage(errorMessage);
			} else {
				this.setErrorMessage(null);
				this.getApplyButton().setEnabled(true);

			}
		}
}
