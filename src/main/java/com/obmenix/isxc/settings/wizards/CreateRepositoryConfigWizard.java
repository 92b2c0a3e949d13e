/*
 * Drives a JFace wizard that adds or edits a file repository configuration on a Windows (SMB)
 * share or an NFS mount. For an edited configuration, addPages builds only the matching share
 * page; otherwise it builds both, and getStartingPage picks the matching page. performFinish asks
 * the chosen page to build a fresh FileRepositoryConfig, carries the previous id over, and passes
 * it to the repository service inside a progress dialog. pageChanged swaps the help context and
 * focus as pages change.
 */
package com.obmenix.isxc.settings.wizards;

import com.obmenix.isxc.settings.Messages;
import com.obmenix.isxc.settings.model.repositories.IRepositoryService;
import com.obmenix.isxc.settings.wizards.pages.repositories.ChooseRepoConfigTypePage;
import com.obmenix.isxc.settings.wizards.pages.repositories.NfsRepoConfigurationPage;
import com.obmenix.isxc.settings.wizards.pages.repositories.WindowsRepoConfigurationPage;
import com.netbotz.model.repository.FileRepositoryConfig;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;

public class CreateRepositoryConfigWizard extends Wizard implements IPageChangedListener {
    
    /**
     * Null for a new configuration until performFinish creates one, and then replaced by the
     * object the share page builds.
     */
    FileRepositoryConfig repoConfig = null;
    boolean              isNewRepoConfig = true;
    /**
     * Returned by canFinish; false until setFinished is called.
     */
    private boolean      canFinish;
    /**
     * Passed only to the share page built for an edit; it stays zero for a new configuration.
     */
    private long         usedSpace;
    private Composite    pageContainer;

    public CreateRepositoryConfigWizard() {
        
        super();
        
    }
    
    /**
     * Editing constructor: the kind of the given config decides which single share page addPages
     * creates.
     */
    public CreateRepositoryConfigWizard( FileRepositoryConfig repoConfig, long usedSpace ) {
        
        this.repoConfig = repoConfig;
        isNewRepoConfig = false;
        this.usedSpace = usedSpace;
        
    }
    
    @Override
    public void createPageControls( Composite pageContainer ) {
        
        // Stored for pageChanged; unlike CreateBackupWizard, this class registers help before
        // super builds the page controls.
        this.pageContainer = pageContainer;
        
        // register custom help
        PlatformUI.getWorkbench().getHelpSystem().setHelp( pageContainer, "com.obmenix.isxc.settings.CreateRepositoryConfigWizard_ChooseRepoConfigTypePage_ContextId" );
        setHelpAvailable( true );

        super.createPageControls( pageContainer );
        
    }
    
    @Override
    public void addPages() {

        addPage( new ChooseRepoConfigTypePage() );
        
        // An edited SMB or NFS config gets only its own page, with the used space. A new config,
        // or an edited one that is neither kind, gets both share pages built from repoConfig,
        // which is null for a new config.
        if ( !isNewRepoConfig && repoConfig.isSmb() ) {
         
            addPage( new WindowsRepoConfigurationPage( repoConfig, usedSpace ));
        
        }
        else if ( !isNewRepoConfig && repoConfig.isNfs() ) {
            
            addPage( new NfsRepoConfigurationPage( repoConfig, usedSpace ));
        
        }
        else {
         
            addPage( new WindowsRepoConfigurationPage( repoConfig ));
            addPage( new NfsRepoConfigurationPage( repoConfig ));
            
        }

        this.setWindowTitle( isNewRepoConfig ? 
                             Messages.repoAddWizardLabel : Messages.repoEditWizardLabel );
        
    }

    @Override
    public IWizardPage getStartingPage() {

        // The choice page is always added, so the fallback for an edited config of neither kind
        // always finds a page.
        if ( isNewRepoConfig ) {
            return getPage( ChooseRepoConfigTypePage.NAME );
        }
        else {
            if ( repoConfig.isSmb() ) {
                return getPage( WindowsRepoConfigurationPage.NAME ); 
            }
            else if ( repoConfig.isNfs() ) {
                return getPage( NfsRepoConfigurationPage.NAME ); 
            }
            else {
                return getPage( ChooseRepoConfigTypePage.NAME ); 
            }
        }
    }

    @Override
    public boolean performFinish() {
        
        // get a handle to what type of repo configuration we're working with
        String type = null;
        // A new configuration starts from an empty FileRepositoryConfig, so the id read below
        // comes from that fresh object; an edit reads the existing id.
        if ( isNewRepoConfig ) {
            type = ((ChooseRepoConfigTypePage) getPage( ChooseRepoConfigTypePage.NAME )).getChoice();
            repoConfig = new FileRepositoryConfig();
        }
        else {
            if ( repoConfig.isSmb() ) {
                type = Messages.repoWindowsRepoLabel;
            }
            else if ( repoConfig.isNfs() ) {
                type = Messages.repoNFSRepoLabel;
            }
        }
        
        // The page returns a new config object, so the earlier id is saved first and copied onto
        // it; this lets an edited configuration keep its id.
        if ( type.equals( Messages.repoWindowsRepoLabel )) {
            
            String id = repoConfig.getId();
            repoConfig = ((WindowsRepoConfigurationPage) getPage( WindowsRepoConfigurationPage.NAME )).createRepoConfig();
            repoConfig.setId( id );
            
        }
        
        if ( type.equals( Messages.repoNFSRepoLabel )) {
            
            String id = repoConfig.getId();
            repoConfig = ((NfsRepoConfigurationPage) getPage( NfsRepoConfigurationPage.NAME )).createRepoConfig();
            repoConfig.setId( id );
            
        }
        
        // The runnable below calls createRepository with the repoConfig field as rebuilt above.
        final IRepositoryService repositoryService = PlatformUI.getWorkbench().getService( IRepositoryService.class );
        ProgressMonitorDialog progressDialog = new ProgressMonitorDialog( getShell() );
        IRunnableWithProgress runnable = new IRunnableWithProgress() {
            public void run( IProgressMonitor monitor ) throws InvocationTargetException, InterruptedException {
                    repositoryService.createRepository( repoConfig ); 
            }
        };
        try {
            // fork=true runs the call off the UI thread with a cancel button; any failure or
            // interruption is rethrown unchecked instead of making performFinish return false.
            progressDialog.run( true, true, runnable );
        }
        catch ( InvocationTargetException e ) {
            throw new RuntimeException( e );
        }
        catch ( InterruptedException e ) {
            throw new RuntimeException( e );
        }
        
        // Returning true closes the wizard once createRepository has returned.
        return true;
        
    }
    
    @Override
    public boolean canFinish(){
       return canFinish;
    }
    
    public void setFinished( boolean done ) {
        canFinish = done;
    }
    
    /**
     * Each page type registers its own help context id on the container saved in
     * createPageControls, then moves focus to that page's initial control.
     */
    public void pageChanged( PageChangedEvent event ) {
        
        if ( event.getSelectedPage() instanceof NfsRepoConfigurationPage ) {
         
            // register custom help
            PlatformUI.getWorkbench().getHelpSystem().setHelp( pageContainer, "com.obmenix.isxc.settings.CreateRepositoryConfigWizard_NfsRepoConfigurationPage_ContextId" );
            setHelpAvailable( true );

            ((NfsRepoConfigurationPage) event.getSelectedPage()).setInitialFocus();
            
        } 
        else if ( event.getSelectedPage() instanceof WindowsRepoConfigurationPage ) {
        
            // register custom help
            PlatformUI.getWorkbench().getHelpSystem().setHelp( pageContainer, "com.obmenix.isxc.settings.CreateRepositoryConfigWizard_WindowsRepoConfigurationPage_ContextId" );
            setHelpAvailable( true );

            ((WindowsRepoConfigurationPage) event.getSelectedPage()).setInitialFocus();
        } 
        else if ( event.getSelectedPage() instanceof ChooseRepoConfigTypePage ) {
        
            // register custom help
            PlatformUI.getWorkbench().getHelpSystem().setHelp( pageContainer, "com.obmenix.isxc.settings.CreateRepositoryConfigWizard_ChooseRepoConfigTypePage_ContextId" );
            setHelpAvailable( true );

            ((ChooseRepoConfigTypePage) event.getSelectedPage()).setInitialFocus();
            
        }
        
    }

}
