/*
 * Drives a five-page JFace wizard that restores a server backup: the user picks a location type,
 * then an existing location, a new Windows share or a new NFS export, and finally a backup on
 * ChooseBackupPage. When the wizard moves into ChooseBackupPage, handlePageChanging searches the
 * chosen location through IServerBackupService inside a progress dialog and pushes the found data
 * directories, config, path and server MAC into that page. The canFinish flag and the dataDirs
 * field carry the search outcome between page changes, and performFinish reads the selection back
 * from ChooseBackupPage to validate and then restore. Pages are always fetched by their NAME
 * constants, so those names must match the added pages.
 */
package com.obmenix.isxc.settings.wizards;

import com.obmenix.isxc.settings.Messages;
import com.obmenix.isxc.settings.model.backuprestore.IServerBackupService;
import com.obmenix.isxc.settings.model.backuprestore.SearchForRestoreResults;
import com.obmenix.isxc.settings.wizards.pages.restore.ChooseBackupLocationTypePage;
import com.obmenix.isxc.settings.wizards.pages.restore.ChooseBackupPage;
import com.obmenix.isxc.settings.wizards.pages.restore.ExistingBackupLocationPage;
import com.obmenix.isxc.settings.wizards.pages.restore.NewNFSLocationPage;
import com.obmenix.isxc.settings.wizards.pages.restore.NewWindowsLocationPage;
import com.obmenix.isxc.widgetutils.WidgetUtils;
import com.netbotz.model.backup.BackupEntry;
import com.netbotz.model.remoteresource.RemoteResourceConfig;
import com.netbotz.net.url.HttpError;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.IPageChangingListener;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.dialogs.PageChangingEvent;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * Wizard class for restoring a server backup.
 * 
 */
public class RestoreWizard extends Wizard implements IPageChangingListener, IPageChangedListener {
    /**
     * Backup entries supplied by the caller; here only their emptiness is used, to configure the
     * first page, and they are handed out through getEntries.
     */
    private final List<BackupEntry> entries;  
    /**
     * Set only by handlePageChanging: true after a move into ChooseBackupPage has left non-empty
     * data directories, false after any page change that does not target ChooseBackupPage.
     */
    private boolean canFinish;
	private Composite pageContainer;
	
	/**
	 * Data directories from the last successful search; kept across page changes, so returning to
	 * ChooseBackupPage with an unchanged location reuses them without searching again.
	 */
	private Map<File, String> dataDirs;
    /**
     * Looked up in createPageControls, so it is null until the page controls exist.
     */
    private IServerBackupService backupService;
    /**
     * Written by the progress runnable on a worker thread and read back on the UI thread once the
     * progress dialog returns.
     */
    private SearchForRestoreResults results;

    /**
     * Create a new wizard with the specified backup entries
     *
     */
    public RestoreWizard(List<BackupEntry> entries) {
        this.entries = entries;
        canFinish = false;
    }
    
    @Override
    public void createPageControls(Composite pageContainer) {
    	this.pageContainer = pageContainer;
    	// The service and the container are captured before super builds the pages, so the finish
    	// and page-change handlers can use them later.
    	backupService = PlatformUI.getWorkbench().getService(IServerBackupService.class);
    	
    	// Help ContextId for the first page
        PlatformUI.getWorkbench().getHelpSystem().setHelp(pageContainer, "com.obmenix.isxc.settings.RestoreWizard_ChooseBackupLocationTypePage_ContextId");
        setHelpAvailable(true);
    	super.createPageControls(pageContainer);
    }
    /**
     * Gets called when the "Finish" button is pressed
     */
    @Override
    public boolean performFinish() {
    	RemoteResourceConfig config = ((ChooseBackupPage)getPage(ChooseBackupPage.NAME)).getConfig();
    	File dir = ((ChooseBackupPage)getPage(ChooseBackupPage.NAME)).getDir();
    	String password = ((ChooseBackupPage)getPage(ChooseBackupPage.NAME)).getPassword();
    	// A non-null error with no extra information blocks the restore; one carrying information
    	// is shown as a warning that the user may accept to go on.
    	HttpError error = backupService.validateRestoreFile(config, new File(dir.getName()), password);
    	if(error != null) {
    		if(error.getInformation() == null) {
    			MessageDialog.openError(Display.getDefault().getActiveShell(), 
    					Messages.error, error.getMessage());
    			// Returning false keeps the wizard open so the user can pick another backup.
    			return false;
    		}
    		else {
    			if(!WidgetUtils.openConfirmWarning(Display.getDefault().getActiveShell(), Messages.confirmationDialogTitle, 
        				error.getInformation())){
    				return false;
    			}
    		}
    	}
    	// Even after validation passes, the restore runs only when the user answers yes to this
    	// last confirmation.
    	if(MessageDialog.openQuestion(Display.getDefault().getActiveShell(), Messages.confirmationDialogTitle, 
    			Messages.restoreConfirmationMessage)){
    		backupService.restoreBackup(config, new File(dir.getName()), password);
    		return true;
    	}
    	return false;
    }
    
    @Override
    public boolean canFinish() {
    	// Example: a search that found data directories sets the flag, but Finish stays disabled
    	// until ChooseBackupPage also reports itself complete.
    	return canFinish && getPage(ChooseBackupPage.NAME).isPageComplete();
    }
  
    /**
     * Create and add pages to this.
     */
    @Override
    public void addPages() {
    	
        setWindowTitle(Messages.backupRestoreWizardLabel);
        
        // Pages are added in this order, which sets the default Back/Next sequence; the first page
        // is told whether any entries were passed in.
        addPage(new ChooseBackupLocationTypePage(!entries.isEmpty()));
        addPage(new ExistingBackupLocationPage());
        addPage(new NewWindowsLocationPage());
        addPage(new NewNFSLocationPage());
        addPage(new ChooseBackupPage());
        super.addPages();
    }


    public List<BackupEntry> getEntries() {
        return entries;
    }
    
    @Override
    public void handlePageChanging(final PageChangingEvent event) {
    	RemoteResourceConfig config = null;
    	boolean hasChanged = false;
    	String path = "";
    	// For an existing location, a change means ChooseBackupPage holds no config yet or holds
    	// one whose id differs from the selected resource.
    	if(event.getTargetPage() instanceof ChooseBackupPage && 
    		event.getCurrentPage() instanceof ExistingBackupLocationPage) {
    		config = ((ExistingBackupLocationPage)getPage(ExistingBackupLocationPage.NAME)).getRemoteResource();
    		hasChanged = ((ChooseBackupPage)getPage(ChooseBackupPage.NAME)).getConfig() == null ||
    				!config.getId().equals(((ChooseBackupPage)getPage(ChooseBackupPage.NAME)).getConfig().getId());
    		path = ((ExistingBackupLocationPage)getPage(ExistingBackupLocationPage.NAME)).getRemotePath();
    	}
    	else if(event.getTargetPage() instanceof ChooseBackupPage &&
    			event.getCurrentPage() instanceof NewNFSLocationPage) {
    			// New NFS and Windows locations count as changed when their page reports edits or
    			// returns a different config object than ChooseBackupPage holds, compared by
    			// reference rather than by id.
    			if(((NewNFSLocationPage)getPage(NewNFSLocationPage.NAME)).hasChanged() ||
    					((ChooseBackupPage)getPage(ChooseBackupPage.NAME)).getConfig() != ((NewNFSLocationPage)getPage(NewNFSLocationPage.NAME)).getRemoteResource()) {
    				hasChanged = true;
    				config = ((NewNFSLocationPage)getPage(NewNFSLocationPage.NAME)).getRemoteResource();
    	    		path = ((NewNFSLocationPage)getPage(NewNFSLocationPage.NAME)).getRemotePath();
    			}
    	}
    	else if(event.getTargetPage() instanceof ChooseBackupPage &&
    			event.getCurrentPage() instanceof NewWindowsLocationPage) {
    			if(((NewWindowsLocationPage)getPage(NewWindowsLocationPage.NAME)).hasChanged() ||
    					((ChooseBackupPage)getPage(ChooseBackupPage.NAME)).getConfig() != ((NewWindowsLocationPage)getPage(NewWindowsLocationPage.NAME)).getRemoteResource()) {
    				hasChanged = true;
    				config = ((NewWindowsLocationPage)getPage(NewWindowsLocationPage.NAME)).getRemoteResource();
    	    		path = ((NewWindowsLocationPage)getPage(NewWindowsLocationPage.NAME)).getRemotePath();
    			}
    	}
    	else {
    		// Any other transition, including Back from ChooseBackupPage, clears the flag so
    		// Finish is disabled away from the final step.
    		canFinish = false;
    		return;
    	}

    	// When nothing changed, the search is skipped and the previously stored dataDirs alone
    	// decides canFinish below.
    	if(hasChanged) {
        	// Copied to a final local so the anonymous runnable can capture it.
        	final RemoteResourceConfig tempConfig = config;
	        final ProgressMonitorDialog progressDialog = new ProgressMonitorDialog(getShell());
	        IRunnableWithProgress runnable = new IRunnableWithProgress() {
				
				@Override
				public void run(IProgressMonitor monitor)
						throws InvocationTargetException, InterruptedException {
					results = backupService.searchForRestore(tempConfig);
					
				}
	        };
	        try {
			// fork=true runs the search off the UI thread and cancelable=true shows a Cancel
			// button; run blocks until the runnable ends.
			progressDialog.run(true, true, runnable);
	        } catch (InvocationTargetException e1) {
				// Failures from the search or an interruption are rethrown unchecked, so they
				// escape the page change.
				throw new RuntimeException(e1);
			} catch (InterruptedException e3) {
				throw new RuntimeException(e3);
			}
	        if(results.getError()) {
				MessageDialog.openWarning(Display.getDefault().getActiveShell(), 
						Messages.restoreFromErrorDialogTitle, 
						Messages.restoreFromErrorDialogMessage);
				// Vetoing the event keeps the wizard on the location page so the user can correct
				// it.
				event.doit = false;
				return;
	        }
	        else {
	    		((ChooseBackupPage)getPage(ChooseBackupPage.NAME)).setDataDirs(results.getDataDirs());
	    		((ChooseBackupPage)getPage(ChooseBackupPage.NAME)).setConfig(config);
	    		((ChooseBackupPage)getPage(ChooseBackupPage.NAME)).setPath(path);
	    		((ChooseBackupPage)getPage(ChooseBackupPage.NAME)).setServerMac(results.getServerMac());
	    		dataDirs = results.getDataDirs();
        	}
    		
    	}
    	// Example: a search returning two data directories enables Finish; a null or empty map
    	// leaves the flag as the previous page change set it.
    	if(dataDirs != null && !dataDirs.isEmpty()) {
    		canFinish = true;
    	}
    }
    
    @Override
    public void pageChanged(final PageChangedEvent event) {

    	// Each selected page gets its own help context id and initial focus; a page type not
    	// listed here changes neither.
    	if (event.getSelectedPage() instanceof ExistingBackupLocationPage) {
            PlatformUI.getWorkbench().getHelpSystem().setHelp(pageContainer, "com.obmenix.isxc.settings.RestoreWizard_ExistingBackupLocationPage_ContextId");
            setHelpAvailable(true);
    		((ExistingBackupLocationPage)(event.getSelectedPage())).setInitialFocus();
    	}
    	else if (event.getSelectedPage() instanceof NewWindowsLocationPage) {
            PlatformUI.getWorkbench().getHelpSystem().setHelp(pageContainer, "com.obmenix.isxc.settings.RestoreWizard_NewWindowsLocationPage_ContextId");
            setHelpAvailable(true);
    		((NewWindowsLocationPage)(event.getSelectedPage())).setInitialFocus();
    	}
    	else if (event.getSelectedPage() instanceof NewNFSLocationPage) {
            PlatformUI.getWorkbench().getHelpSystem().setHelp(pageContainer, "com.obmenix.isxc.settings.RestoreWizard_NewNFSLocationPage_ContextId");
            setHelpAvailable(true);
    		((NewNFSLocationPage)(event.getSelectedPage())).setInitialFocus();
    	}
    	else if (event.getSelectedPage() instanceof ChooseBackupPage) {
            PlatformUI.getWorkbench().getHelpSystem().setHelp(pageContainer, "com.obmenix.isxc.settings.RestoreWizard_ChooseBackupPage_ContextId");
            setHelpAvailable(true);
    		((ChooseBackupPage)(event.getSelectedPage())).setInitialFocus();
    	}    	
    	else if (event.getSelectedPage() instanceof ChooseBackupLocationTypePage) {
            PlatformUI.getWorkbench().getHelpSystem().setHelp(pageContainer, "com.obmenix.isxc.settings.RestoreWizard_ChooseBackupLocationTypePage_ContextId");
            setHelpAvailable(true);
    		((ChooseBackupLocationTypePage)(event.getSelectedPage())).setInitialFocus();
    	}   
    }	
}
