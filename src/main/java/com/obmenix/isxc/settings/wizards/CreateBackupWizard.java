/*
 * Drives a JFace wizard that creates a new backup entry or edits an existing one on a Windows
 * (SMB) share or an NFS mount. addPages registers a type-choice page, one page per share kind and
 * a schedule page, and the share and schedule pages all receive the same BackupEntry. When
 * editing, getStartingPage skips the choice page if the entry's share kind is known. Page-changed
 * events swap the help context and focus; page-changing events set the finish flag from the
 * completeness of the share page being entered. performFinish copies the page values into the
 * entry and hands it to the server backup service inside a progress dialog.
 */
package com.obmenix.isxc.settings.wizards;

import com.obmenix.isxc.settings.Messages;
import com.obmenix.isxc.settings.model.backuprestore.IServerBackupService;
import com.obmenix.isxc.settings.wizards.pages.backup.BackupSchedulePage;
import com.obmenix.isxc.settings.wizards.pages.backup.ChooseBackupTypePage;
import com.obmenix.isxc.settings.wizards.pages.backup.NFSBackupPage;
import com.obmenix.isxc.settings.wizards.pages.backup.WindowsBackupPage;
import com.netbotz.model.backup.BackupEntry;
import com.netbotz.model.common.PersistentUtils;
import com.netbotz.model.remoteresource.NfsRemoteResourceConfig;
import com.netbotz.model.remoteresource.RemoteResourceConfig;
import com.netbotz.model.remoteresource.SmbRemoteResourceConfig;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.IPageChangingListener;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.dialogs.PageChangingEvent;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;

public class CreateBackupWizard extends Wizard implements IPageChangedListener, IPageChangingListener {
    
    /**
     * Cron expression stored whenever the schedule page reports the backup as disabled, so a saved
     * entry always carries a cron value.
     */
    public static final String DEFAULT_CRON_SCHEDULE = "0 0 1 ? * 6"; 
    
    /**
     * The Windows, NFS and schedule pages receive this same instance in addPages; performFinish
     * writes into it and sends it to the service.
     */
    private BackupEntry backupEntry;
    /**
     * True only for the no-argument constructor; selects the choice page as the start page, the
     * "add" window title, and reading the type from the choice page.
     */
    private boolean     isNewBackup;
    /**
     * Returned by canFinish; starts false and changes only through setFinished, which
     * handlePageChanging calls.
     */
    private boolean     canFinish;
    
    /**
     * Kept so pageChanged can register help contexts on the same container the pages are built in.
     */
    private Composite   pageContainer;
    
    /**
     * Starts from an empty entry, which has no remote resource id until performFinish assigns one.
     */
    public CreateBackupWizard() {
            
        backupEntry = new BackupEntry();
        isNewBackup = true;
        canFinish = false;
            
    }
    
    /**
     * Edits the given entry in place; the class of its remote resource decides the starting page
     * and the backup type.
     */
    public CreateBackupWizard( BackupEntry backupEntry ) {
        
        this.backupEntry = backupEntry;
        isNewBackup = false;
        canFinish = false;
        
    }
    
    @Override
    public void createPageControls( Composite pageContainer ) {

        // Stored for pageChanged; help for the choice page is registered after super has built the
        // page controls.
        this.pageContainer = pageContainer;
        
        super.createPageControls( pageContainer );
        
        // register custom help
        PlatformUI.getWorkbench().getHelpSystem().setHelp( pageContainer, "com.obmenix.isxc.settings.CreateBackupWizard_ChooseBackupTypePage_ContextId" );
        setHelpAvailable( true );
        
    }
    
    @Override
    public void addPages() {
        
        // The order of addPage calls fixes the Next/Back sequence: choice, Windows, NFS, schedule.
        addPage( new ChooseBackupTypePage() );
        addPage( new WindowsBackupPage( backupEntry ));
        addPage( new NFSBackupPage( backupEntry ));
        addPage( new BackupSchedulePage( backupEntry ));
                    
        this.setWindowTitle( isNewBackup ? 
                             Messages.backupAddWizardLabel : Messages.backupEditWizardLabel );
        
    }
    
    @Override
    public IWizardPage getStartingPage() {

        // When editing, an SMB resource opens the Windows page, an NFS resource opens the NFS
        // page, and any other resource falls back to the choice page.
        if ( isNewBackup ) {
            return getPage( ChooseBackupTypePage.NAME );
        }
        else {
            if ( backupEntry.getRemoteResource() instanceof SmbRemoteResourceConfig ) {
                return getPage( WindowsBackupPage.NAME ); 
            }
            else if ( backupEntry.getRemoteResource() instanceof NfsRemoteResourceConfig ) {
                return getPage( NFSBackupPage.NAME ); 
            }
            else {
                return getPage( ChooseBackupTypePage.NAME ); 
            }
        }
        
    }
    
    public boolean performFinish() {
        
        // get a handle to what type of backup we're working with
        String type = null;
        // Uses the same dispatch as getStartingPage; when the choice page decides, its selection
        // must equal one of the Messages labels for either branch below to apply.
        if ( isNewBackup ) {
            type = ((ChooseBackupTypePage) getPage( ChooseBackupTypePage.NAME )).getChoice();
        }
        else {
            if ( backupEntry.getRemoteResource() instanceof SmbRemoteResourceConfig ) {
                type = Messages.repoTypeWindows;
            }
            else if ( backupEntry.getRemoteResource() instanceof NfsRemoteResourceConfig ) {
                type = Messages.repoTypeNFS;
            }
            else {
                type = ((ChooseBackupTypePage) getPage( ChooseBackupTypePage.NAME )).getChoice();
            }
        }
        
        if ( type.equals( Messages.repoTypeWindows )) {
            
            RemoteResourceConfig config = ((WindowsBackupPage) getPage( WindowsBackupPage.NAME )).getRemoteResourceConfig();
            // a brand new backup entry does not have a remote resource id assigned
            if ( backupEntry.getRemoteResourceId() == null ) {
                // The same generated id goes on both the entry and the config so the two stay
                // linked; an entry that already has an id keeps it.
                String id = PersistentUtils.createId( "nbRemoteResourceConfig_" );
                backupEntry.setRemoteResourceId( id );
                config.setId( id );
            }
            backupEntry.setRemoteResource( config );
        
            backupEntry.setBackupMountType( BackupEntry.BackupMountType.SMB.name() );
            backupEntry.setBackupType( ((WindowsBackupPage) getPage( WindowsBackupPage.NAME )).getBackupType() );
            
            backupEntry.setEnabled( ((BackupSchedulePage) getPage( BackupSchedulePage.NAME )).isEnabled() );
            // When scheduling is off, the schedule page's cron is ignored and
            // DEFAULT_CRON_SCHEDULE is stored instead.
            backupEntry.setCron( ((BackupSchedulePage) getPage( BackupSchedulePage.NAME )).isEnabled() ?
                        ((BackupSchedulePage) getPage( BackupSchedulePage.NAME )).getCron() : DEFAULT_CRON_SCHEDULE );
            
            backupEntry.setCompressed( true );
            
        }
        
        // Mirrors the Windows branch, using the NFS page and the NFS mount type.
        if ( type.equals( Messages.repoTypeNFS )) {
            
            RemoteResourceConfig config = ((NFSBackupPage) getPage( NFSBackupPage.NAME )).getRemoteResourceConfig();
            if ( backupEntry.getRemoteResourceId() == null ) {
                String id = PersistentUtils.createId( "nbRemoteResourceConfig_" );
                backupEntry.setRemoteResourceId( id );
                config.setId( id );
            } 
            backupEntry.setRemoteResource( config );
            
            backupEntry.setBackupMountType( BackupEntry.BackupMountType.NFS.name() );
            backupEntry.setBackupType( ((NFSBackupPage) getPage( NFSBackupPage.NAME )).getBackupType() );
            
            backupEntry.setEnabled( ((BackupSchedulePage) getPage( BackupSchedulePage.NAME )).isEnabled() );
            backupEntry.setCron( ((BackupSchedulePage) getPage( BackupSchedulePage.NAME )).isEnabled() ?
                        ((BackupSchedulePage) getPage( BackupSchedulePage.NAME )).getCron() : DEFAULT_CRON_SCHEDULE );
            
            backupEntry.setCompressed( true );
            
        }
        
        // The runnable below captures this service and the backupEntry field and calls
        // createBackup once with them.
        final IServerBackupService serverBackupService = PlatformUI.getWorkbench().getService( IServerBackupService.class );
        ProgressMonitorDialog progressDialog = new ProgressMonitorDialog( getShell() );
        IRunnableWithProgress runnable = new IRunnableWithProgress() {
            public void run( IProgressMonitor monitor ) throws InvocationTargetException, InterruptedException {
                    serverBackupService.createBackup( backupEntry ); 
            }
        };
        try {
            // fork=true runs the call off the UI thread and cancelable=true shows a cancel button,
            // although the runnable never reads the monitor. A service failure arrives as
            // InvocationTargetException and, like an interruption, is rethrown unchecked, so
            // performFinish does not return.
            progressDialog.run( true, true, runnable );
        }
        catch ( InvocationTargetException e ) {
            throw new RuntimeException( e );
        }
        catch ( InterruptedException e ) {
            throw new RuntimeException( e );
        }
        
        // Returning true closes the wizard; this is reached only when createBackup returned
        // without throwing.
        return true;
        
    }
    
    @Override
    public boolean canFinish(){
       return canFinish;
    }
    
    /**
     * Sets the value canFinish returns; handlePageChanging uses this to enable or disable Finish.
     */
    public void setFinished( boolean done ) {
        canFinish = done;
    } 
    
    /**
     * Each page type registers its own help context id on the saved container, then moves focus to
     * that page's initial control.
     */
    public void pageChanged( PageChangedEvent event ) {
        
        if ( event.getSelectedPage() instanceof WindowsBackupPage ) {
         
            // register custom help
            PlatformUI.getWorkbench().getHelpSystem().setHelp( pageContainer, "com.obmenix.isxc.settings.CreateBackupWizard_WindowsBackupPage_ContextId" );
            setHelpAvailable( true );
         
            ((WindowsBackupPage) event.getSelectedPage()).setInitialFocus();
            
        } 
        else if ( event.getSelectedPage() instanceof NFSBackupPage ) {
        
            // register custom help
            PlatformUI.getWorkbench().getHelpSystem().setHelp( pageContainer, "com.obmenix.isxc.settings.CreateBackupWizard_NFSBackupPage_ContextId" );
            setHelpAvailable( true );
            
            ((NFSBackupPage) event.getSelectedPage()).setInitialFocus();
            
        } 
        else if ( event.getSelectedPage() instanceof BackupSchedulePage ) {
        
            // register custom help
            PlatformUI.getWorkbench().getHelpSystem().setHelp( pageContainer, "com.obmenix.isxc.settings.CreateBackupWizard_BackupSchedulePage_ContextId" );
            setHelpAvailable( true );
            
            ((BackupSchedulePage) event.getSelectedPage()).setInitialFocus();
            
        }
        else if ( event.getSelectedPage() instanceof ChooseBackupTypePage ) {
            
            // register custom help
            PlatformUI.getWorkbench().getHelpSystem().setHelp( pageContainer, "com.obmenix.isxc.settings.CreateBackupWizard_ChooseBackupTypePage_ContextId" );
            setHelpAvailable( true );
            
            ((ChooseBackupTypePage) event.getSelectedPage()).setInitialFocus();
            
        }
        
    }
    

    /**
     * Runs before the target page is shown. Entering a share page sets the finish flag from that
     * page's completeness, while moving to the choice or schedule page leaves the flag unchanged.
     */
    public void handlePageChanging( PageChangingEvent event ) {

        if( event.getTargetPage() instanceof NFSBackupPage ) {
            setFinished( ((NFSBackupPage) event.getTargetPage()).isPageComplete());
        }
        else if ( event.getTargetPage() instanceof WindowsBackupPage ) {
            setFinished( ((WindowsBackupPage)event.getTargetPage()).isPageComplete());
        }

    }
    
}
