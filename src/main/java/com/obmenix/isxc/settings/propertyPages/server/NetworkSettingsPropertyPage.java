/*
 * Builds a workbench property page with a public network tab and, when the network service reports
 * a private network, a private network tab; both tab composites share one observable error list
 * with the page. On creation the service model is loaded, and its hostname, interface configs, DNS
 * and private network settings fill the tabs. Edits on either tab trigger an overlap check that
 * adds or removes overlap errors in that list, and the page observes the list to show the first
 * error and block Apply and OK. On OK, changed settings are validated, confirmed by the user and
 * sent to the service inside a progress dialog. A Ctrl key sequence typed in any tab opens a
 * dialog that decides whether overlapping networks are allowed.
 */
package com.obmenix.isxc.settings.propertyPages.server;

import com.obmenix.isxc.settings.Messages;
import com.obmenix.isxc.settings.adaptable.ServerSettingsPropertyPageAdaptable;
import com.obmenix.isxc.settings.dialogs.OverlappingNetworkDialog;
import com.obmenix.isxc.settings.model.network.INetworkSettingsService;
import com.obmenix.isxc.settings.propertyPages.server.composites.PrivateNetworkSettingsComposite;
import com.obmenix.isxc.settings.propertyPages.server.composites.PublicNetworkSettingsComposite;
import com.obmenix.isxc.widgetutils.ObservableErrorList;
import com.obmenix.varlib.model.bwconfig.DNSSettings;
import com.netbotz.model.serveradmin.PrivateNetworkSettings;
import com.netbotz.util.IpNetwork;
import com.netbotz.util.Pair;
import com.netbotz.xfer.settings.IfConfig;

import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PropertyPage;

/**
 * This class represents the main property page for the Network Settings. It
 * is responsible for creating the general page layout and creating the 
 * composites for the different section of the property page. This is where
 * the page button logic comes too.
 */
public class NetworkSettingsPropertyPage extends PropertyPage implements IWorkbenchPropertyPage,
        Observer {
    /**
     * Key looked up in the page element's parameters; its value goes through Boolean.valueOf, so
     * any text other than "true" in any letter case gives false and keeps the public tab selected.
     */
    private static final String PRIVATE_NETWORK_PARAMETER = "showPrivateNetworkPage";
    /**
     * Error-list keys, one per pair of networks that can overlap; checkForNetworkOverlap adds at
     * most one of these three at a time and removes the other two.
     */
    private static final String OVERLAPPING_NETWORK_PA = "OverlappingNetworks-Public&PrivateA";
    private static final String OVERLAPPING_NETWORK_PB = "OverlappingNetworks-Public&PrivateB";
	private static final String OVERLAPPING_NETWORK_AB = "OverlappingNetworks-PrivateA&PrivateB";

	/**
	 * Characters the key listener expects, one per key press with Ctrl held, before it opens the
	 * overlapping-network dialog.
	 */
	private static final String LAUCH_KEY_SEQ_STRING = "76543";
    
    /**
     * Shared by the composites and this page: the composites report field errors into it,
     * checkForNetworkOverlap adds overlap errors, and update runs on each change because the page
     * registers as its observer.
     */
    private final ObservableErrorList errorList = new ObservableErrorList();
    private PublicNetworkSettingsComposite publicNetworkSettingsComposite;
    private PrivateNetworkSettingsComposite privateNetworkSettingsComposite;
    private INetworkSettingsService networkService; 
    /**
     * Set from the element parameter before the tabs are built; it only decides which tab is
     * selected at first.
     */
    private boolean showPrivateNetworkPage = false;
    /**
     * Copied from the service in populateControls and replaced by the overlapping-network dialog;
     * when true, network edits skip the overlap check, and performOk compares it with the service
     * value and passes it to setNetworkSettings.
     */
    private boolean allowOverlappingNetworks;
    
    @Override
    public void createControl(final Composite parent) {
        // super.createControl builds the contents and the page buttons, so the defaults button can
        // only be hidden after this call.
        super.createControl(parent);
        // Disable defaults button
        getDefaultsButton().setVisible(false);
    }
    
    @Override
    protected Control createContents(final Composite parent) {
    	PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.obmenix.isxc.settings.NetworkSettingsPropertyPageContextId");
    	
    	// Only a ServerSettingsPropertyPageAdaptable carries parameters; for any other element the
    	// public tab stays the initial selection.
    	IAdaptable element = getElement();
    	if (element instanceof ServerSettingsPropertyPageAdaptable) {
    		ServerSettingsPropertyPageAdaptable input = (ServerSettingsPropertyPageAdaptable)element;
    		String parameter = input.getParameter(PRIVATE_NETWORK_PARAMETER);
    		if(parameter != null) {
    			showPrivateNetworkPage = Boolean.valueOf(parameter);
    		}
    	}
    	
    	// loadModel has to run before any getter on the service, since the tab check below and
    	// populateControls read the loaded model.
    	networkService = PlatformUI.getWorkbench().
    				getService(INetworkSettingsService.class);
    	
    	//Load the model
    	networkService.loadModel();
        
        final Composite dialogArea = new Composite(parent, SWT.FILL);
        final GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        dialogArea.setLayoutData(data);
        dialogArea.setLayout(new GridLayout(1, false));
        
        final TabFolder tabFolder = new TabFolder(dialogArea, SWT.FILL);
        tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        
        TabItem publicTab = new TabItem(tabFolder, SWT.NONE);
        publicTab.setText(Messages.networkSettingsPublicTab);
        publicNetworkSettingsComposite = new PublicNetworkSettingsComposite(tabFolder, SWT.FILL, errorList);
        publicTab.setControl(publicNetworkSettingsComposite);
        
        // The private tab and its composite exist only when the service reports a private network;
        // privateNetworkSettingsComposite stays null otherwise, so every later use is guarded by
        // the same check.
        if (networkService.isPrivateNetworkAvailable()) {
            final TabItem privateTab = new TabItem(tabFolder, SWT.NONE);
            privateTab.setText(Messages.networkSettingsPrivateTab);
            privateNetworkSettingsComposite = new PrivateNetworkSettingsComposite(tabFolder, SWT.FILL, errorList);
            privateTab.setControl(privateNetworkSettingsComposite);
        }
        
        // One listener instance is attached to both composites and all their descendants, so its
        // charPosition counts presses across whichever control has focus.
        KeyListener listener = new OverlappingNetworkDlgKeyListener();
        addSecretKeyListener(publicNetworkSettingsComposite, listener);
        if (networkService.isPrivateNetworkAvailable())
        	addSecretKeyListener(privateNetworkSettingsComposite, listener);
        
        // Index 1 is the second tab, which is the private tab when it was created.
        if (showPrivateNetworkPage) {
            tabFolder.setSelection(1);
        }
        
        // Observation starts only after the composites are filled, so update is not called for
        // changes made during population.
        populateControls();
        errorList.addObserver(this);
        
        return dialogArea;
    }

    /**
     * Reads the current values from the service into the composites: eth0 for the public tab,
     * eth1, eth1b and the private network settings for the private tab. performDefaults calls it
     * again, and each run re-reads allowOverlappingNetworks and registers change listeners again.
     */
    private void populateControls() {
    	//public
    	String hostname = networkService.getHostname();
    	IfConfig publicIfCfg = networkService.getIfCfg("eth0");
    	DNSSettings dnsSettings = networkService.getDNSSettings();

    	publicNetworkSettingsComposite.populateControls(hostname, publicIfCfg, dnsSettings);
    	
    	//private
    	if (networkService.isPrivateNetworkAvailable()) {
    	    IfConfig privateIfCfgA = networkService.getIfCfg("eth1");
    		IfConfig privateIfCfgB = networkService.getIfCfg("eth1b");
    		PrivateNetworkSettings privNetwork = networkService.getPrivateNetworkSettings();
    		privateNetworkSettingsComposite.populateControls(privateIfCfgA, privateIfCfgB, privNetwork);
    	}
    	
    	// Taken from the service on every run, so a dialog choice not yet applied is replaced by
    	// the stored value when this runs again.
    	allowOverlappingNetworks = networkService.allowOverlappingNetworks();
    	
    	addWidgetListeners();
    	
    }
    
    /**
     * Listeners are added only when the private tab exists, since an overlap needs a private
     * network to compare against.
     */
    private void addWidgetListeners() {

        if (networkService.isPrivateNetworkAvailable()) {

            Listener networkOverlapCheck = new Listener() {
    			public void handleEvent( Event event ) {
    				// The field is read at event time, so a later change made through the
    				// overlapping-network dialog takes effect without registering the listener
    				// again.
    				if (!allowOverlappingNetworks) {
    					checkForNetworkOverlap();	
    				} 
    			}
        	};
        	
        	publicNetworkSettingsComposite.addNetworkChangeListener(networkOverlapCheck);
        	privateNetworkSettingsComposite.addNetworkChangeListener(networkOverlapCheck);
        }

    }

    /**
     * Tests public against private A, then public against B, then A against B, and stops at the
     * first overlapping pair; that pair's error is added and the other two removed. Example: if
     * public overlaps both A and B, only the public/A error is listed until that overlap is
     * resolved. With no overlap all three keys are removed. Only the first network of each pair is
     * null-checked before overlaps is called.
     */
    private void checkForNetworkOverlap() {
		IpNetwork publicNetwork = publicNetworkSettingsComposite.getNetwork();
		IpNetwork privateNetworkA = privateNetworkSettingsComposite.getNetworkA();
		IpNetwork privateNetworkB = privateNetworkSettingsComposite.getNetworkB();
		
		// check private networks
		if(publicNetwork != null && publicNetwork.overlaps(privateNetworkA)) {
			// add a new error
			this.errorList.removeError(OVERLAPPING_NETWORK_PB);
			this.errorList.removeError(OVERLAPPING_NETWORK_AB);
			this.errorList.addError(
				OVERLAPPING_NETWORK_PA,  
				 MessageFormat.format(Messages.overlappingNetworkErrorMessage, 
					 Messages.publicNetwork,
					 Messages.privateNetworkA
				 )
			);
			
		} else if(publicNetwork != null && publicNetwork.overlaps(privateNetworkB)) {
			// add a new error
			this.errorList.removeError(OVERLAPPING_NETWORK_PA);
			this.errorList.removeError(OVERLAPPING_NETWORK_AB);
			this.errorList.addError(
				OVERLAPPING_NETWORK_PB,  
				 MessageFormat.format(Messages.overlappingNetworkErrorMessage, 
					 Messages.publicNetwork, 
					 Messages.privateNetworkB
				)
			);
			
		} else if(privateNetworkA != null && privateNetworkA.overlaps(privateNetworkB)) {
			this.errorList.removeError(OVERLAPPING_NETWORK_PA);
			this.errorList.removeError(OVERLAPPING_NETWORK_PB);
			this.errorList.addError(
					OVERLAPPING_NETWORK_AB,  
					 MessageFormat.format(Messages.overlappingNetworkErrorMessage, 
						 Messages.privateNetworkA,
						 Messages.privateNetworkB
					)
			);
		
		} else {
			this.errorList.removeError(OVERLAPPING_NETWORK_PA);
			this.errorList.removeError(OVERLAPPING_NETWORK_PB);
			this.errorList.removeError(OVERLAPPING_NETWORK_AB);
		}
    }
    
    @Override
	public void update(Observable observable, Object arg) {
		// Shows the first value the error map's values collection yields, so which error appears
		// depends on the map's iteration order; an invalid page cannot be confirmed with OK.
		if(this.errorList.getErrors().size() > 0) {
			
			Collection<String> values = errorList.getErrors().values();
			Object[] array = values.toArray();
			
			this.postMessage(true, (String)array[0]);
			this.setValid(false);
		} else {
			this.postMessage(false, null);
			this.setValid(true);
		}
	}
    
    /**
     * Keeps the Apply button in step with the message: disabled while an error is shown, enabled
     * once the message is cleared.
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

    @Override
    public boolean performOk() {
    	// The service's stored values are the baseline for change detection; the same DNS and
    	// private network objects are later passed to the composites' update methods and on to the
    	// service.
    	String hostname = networkService.getHostname();
    	IfConfig publicIfCfg = networkService.getIfCfg("eth0");
    	DNSSettings dnsSettings = networkService.getDNSSettings();
    	IfConfig privateIfCfgA = networkService.getIfCfg("eth1");
    	IfConfig privateIfCfgB = networkService.getIfCfg("eth1b");
    	PrivateNetworkSettings privNetwork = networkService.getPrivateNetworkSettings();

        // Discovery settings are applied on their own, before and apart from the restart
        // confirmation, so they take effect even if the user declines it.
        if(networkService.isPrivateNetworkAvailable() && privateNetworkSettingsComposite.hasDiscoverySettingsChanged()) {
        	privateNetworkSettingsComposite.applyDiscoverySettings();
        }

        boolean havePublicSettingsChanged = publicNetworkSettingsComposite.hasNetworkSettingsChanged(hostname, publicIfCfg, dnsSettings);
        boolean havePrivateSettingsChanged = networkService.isPrivateNetworkAvailable() && 
        		privateNetworkSettingsComposite.hasNetworkSettingsChanged(privateIfCfgA, privateIfCfgB, privNetwork);
    		
    	// A change of allowOverlappingNetworks alone is enough to reach the confirmation and apply
    	// path.
    	if(havePublicSettingsChanged || havePrivateSettingsChanged || 
    			allowOverlappingNetworks != networkService.allowOverlappingNetworks()) {

    		// make sure all validations are performed
            publicNetworkSettingsComposite.validateInput();
            
            if (networkService.isPrivateNetworkAvailable()) {
            	privateNetworkSettingsComposite.validateInput();
            }

    		// Declining skips the apply step; the method still returns super.performOk's result.
    		boolean openConfirm = MessageDialog.openQuestion( 
    				this.getShell(), 
    				Messages.confirmationTitle,
    				Messages.changesMayCauseRestartMessage
    		);
    		
    		if (openConfirm) {
        		// hname and ifCfgs start empty and are filled by the composites' update methods;
        		// the list is sized for the three interfaces read above.
        		Pair<String, String> hname = new Pair<String, String>();
        		List<IfConfig> ifCfgs = new ArrayList<IfConfig>(3);

        		// The first branch needs the public update, a private network and the private
        		// update all to succeed; && stops early, so without a private network the private
        		// update is never called. Example: no private network and an edited hostname make
        		// the first condition fail at isPrivateNetworkAvailable, and the second branch
        		// applies if the public update put at least one config into ifCfgs.
        		if(publicNetworkSettingsComposite.updateNetworkSettings(hname, ifCfgs, dnsSettings) && 
            			networkService.isPrivateNetworkAvailable() && 
            			privateNetworkSettingsComposite.updateNetworkSettings(ifCfgs, privNetwork)) {
            				
    				applyNetworkSettings(hname, ifCfgs, dnsSettings, privNetwork);
    			} else if (havePublicSettingsChanged && !ifCfgs.isEmpty()) {
    				applyNetworkSettings(hname, ifCfgs, dnsSettings, privNetwork);	
    			}
    		}

        	
    	}

        return super.performOk();
        
    }
    
    /**
     * Reloads the controls from the service, dropping unsaved edits.
     */
    @Override
    protected void performDefaults() {
    	populateControls();
    	super.performDefaults();
    }
    

  
    /**
     * Runs setNetworkSettings in a forked thread under a modal progress dialog and returns once it
     * finishes; a failure or interruption is rethrown as an unchecked RuntimeException, so
     * performOk does not return normally.
     */
    private void applyNetworkSettings(final Pair<String, String> hostname, final List<IfConfig> ifCfgs, 
    		final DNSSettings dnsSettings, final PrivateNetworkSettings privNetwork) 	{
    	  	
    	ProgressMonitorDialog progressDialog = new ProgressMonitorDialog(getShell());
        IRunnableWithProgress runnable = new IRunnableWithProgress() {                    
            @Override
            public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
            	// allowOverlappingNetworks is read when the runnable runs, giving the service the
            	// page's current choice.
            	networkService.setNetworkSettings(hostname, ifCfgs, dnsSettings, privNetwork, allowOverlappingNetworks);
            }
        };
        try {
        	progressDialog.run(true, true, runnable);
        	
        } catch (InvocationTargetException ex) {
           //the service failed to apply the settings, abort!
            throw new RuntimeException(ex);
        } catch (InterruptedException ex) {
            throw new RuntimeException(ex);
        }
    }
        

    /**
     * Counts consecutive Ctrl+key presses that match LAUCH_KEY_SEQ_STRING in order; a non-matching
     * Ctrl+key resets the count to zero, and presses without Ctrl leave it unchanged.
     */
    private class OverlappingNetworkDlgKeyListener implements KeyListener {

		protected int charPosition;

		public void keyReleased(KeyEvent e) { }

		public void keyPressed(KeyEvent e) {
			if((e.stateMask & SWT.CTRL) == SWT.CTRL) {
				char c = (char)Character.toLowerCase(e.keyCode);
				if (c == LAUCH_KEY_SEQ_STRING.charAt(this.charPosition)) {
					charPosition++;
					
					// The count is reset before the dialog opens, so the sequence can be entered
					// again afterwards.
					if (charPosition == LAUCH_KEY_SEQ_STRING.length()) {
						charPosition = 0;
						
					    //Get shell: modal dialogs should try to use this as the parent
					    Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
						OverlappingNetworkDialog dlg = new OverlappingNetworkDialog(shell, allowOverlappingNetworks);
						dlg.open();
						// The dialog result replaces the page flag; allowing overlaps clears all
						// overlap errors, and disallowing re-runs the check at once, but only when
						// the private tab exists since the check reads the private composite.
						allowOverlappingNetworks = dlg.allowOverlappingNetworks();
						if (allowOverlappingNetworks) {
							// remove all errors
							errorList.removeError(OVERLAPPING_NETWORK_PA);
							errorList.removeError(OVERLAPPING_NETWORK_PB);
							errorList.removeError(OVERLAPPING_NETWORK_AB);
						} else if (networkService.isPrivateNetworkAvailable()) {
							checkForNetworkOverlap();
						}
					}
				} else {
					this.charPosition = 0;		
				}
			}
		}

	}

	/**
     * Adds a KeyListener to the control and each of its subcontrols.
     * 
     */
    public void addSecretKeyListener(Control control, final KeyListener listener) {
        // Adds the listener to the control and, recursively, to every descendant present at this
        // moment, so keys typed into any child reach it; controls created later do not get it.
        control.addKeyListener(listener);
        if (control instanceof Composite) {
            Composite composite = (Composite)control;
            for (Control subcontrol: composite.getChildren()) {
                addSecretKeyListener(subcontrol, listener);
            }
        }
    }
    
}
