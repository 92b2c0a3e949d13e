/*
 * Builds a tabbed property page for storage repositories, with a repositories tab, a purge
 * settings tab and, only on servers whose grade is "ENTERPRISE", a disk-array tab. The repository
 * list and settings are read once from IRepositoryService and handed to the composites. The page
 * subscribes to the EventChannel when built and unsubscribes in dispose. The purge composite
 * records validation errors in an ObservableErrorList that this page observes, showing the first
 * error and marking the page invalid. On OK, changed purge settings are sent to the service only
 * after the user confirms.
 */
package com.obmenix.isxc.settings.propertyPages.server;

import com.obmenix.isxc.login.ServerConnectionData;
import com.obmenix.isxc.settings.Messages;
import com.obmenix.isxc.settings.model.repositories.IRepositoryService;
import com.obmenix.isxc.settings.model.repositories.RepositorySettings;
import com.obmenix.isxc.settings.propertyPages.server.composites.repositories.DiskArrayComposite;
import com.obmenix.isxc.settings.propertyPages.server.composites.repositories.PurgeSettingsComposite;
import com.obmenix.isxc.settings.propertyPages.server.composites.repositories.RepositoriesComposite;
import com.obmenix.isxc.widgetutils.ObservableErrorList;
import com.netbotz.event.EventChannel;
import com.netbotz.event.EventChannelListener;
import com.netbotz.model.repository.PurgeConfiguration;
import com.netbotz.model.repository.RepositoryEvent;
import com.netbotz.model.repository.RepositoryInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.eclipse.jface.dialogs.MessageDialog;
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

public class StorageRepositoriesPropertyPage extends PropertyPage implements IWorkbenchPropertyPage, Observer, EventChannelListener {

  /**
   * Compared with the connected server's grade to decide whether the disk-array tab is added.
   */
  private static final String ENTERPRISE_SERVER = "ENTERPRISE";

  /**
   * Shared with the purge composite, which records its input errors here; each change calls
   * update() on this page.
   */
  private final ObservableErrorList errorList = new ObservableErrorList();
  private RepositoriesComposite repositoriesComposite;
  private PurgeSettingsComposite purgeSettingsComposite;
  private DiskArrayComposite diskArrayComposite;

  private List<RepositoryInfo> repos;

  private PurgeConfiguration purgeConfig;
  private boolean isRemoteOnly;
  private boolean isPurging;
  private boolean isMigrating;
	private IRepositoryService repositoryService;

  protected Control createContents(Composite parent) {
  	repositoryService = PlatformUI.getWorkbench().getService(IRepositoryService.class);
  	PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.obmenix.isxc.settings.StorageRepositoriesPropertyPageContextId");
    errorList.addObserver(this);
    // Filled in place by loadRepositorySettings; this same list instance is passed to both
    // composites.
    repos = new ArrayList<RepositoryInfo>();
    // get list of repositories and the repository settings
    loadRepositorySettings();
    Composite comp = new Composite(parent, SWT.FILL);
    GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
    comp.setLayoutData(data);
    GridLayout layout = new GridLayout(1, false);
    comp.setLayout(layout);
    TabFolder tabFolder = new TabFolder(comp, SWT.FILL);
    tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    TabItem reposTab = new TabItem(tabFolder, SWT.H_SCROLL);
    reposTab.setText(Messages.repoRepositoriesLabel);
    // The boolean flags are copied by value, so the composites get the state as loaded; later
    // refreshes reach them through their update methods.
    this.repositoriesComposite = new RepositoriesComposite(tabFolder, SWT.FILL, this.repos, this.purgeConfig, this.isRemoteOnly, this.isMigrating);
    reposTab.setControl(repositoriesComposite);
    TabItem repoControlTab = new TabItem(tabFolder, SWT.NONE);
    repoControlTab.setText(Messages.repoPurgeSettingsLabel);
    this.purgeSettingsComposite = new PurgeSettingsComposite(tabFolder, SWT.FILL, this.repos, this.purgeConfig, this.isRemoteOnly, this.isPurging, errorList);
    repoControlTab.setControl(this.purgeSettingsComposite);
    // Non-enterprise servers get only the first two tabs, leaving diskArrayComposite null.
    if(ServerConnectionData.getInstance().getServerGrade().equals(ENTERPRISE_SERVER)) {
      //add disk array controller configuration panel
      TabItem diskArrayTab = new TabItem(tabFolder, SWT.NONE);
      diskArrayTab.setText(Messages.diskArrayPropertyPage);
      diskArrayComposite = new DiskArrayComposite(tabFolder, SWT.FILL);
      diskArrayTab.setControl(diskArrayComposite);
    }
    // Removes the Defaults and Apply buttons, so changes are committed only through OK.
    noDefaultAndApplyButton();
    // subscribe to event channels
    EventChannel.getInstance().subscribe(this);
    return comp;
  }

  /**
   * Reads the list and settings once, storing the purge configuration and the three state flags in
   * fields before the composites are built from them.
   */
  private void loadRepositorySettings() {
  	repos.addAll(repositoryService.getRepositories());
  	RepositorySettings repositorySettings = repositoryService.getRepositorySettings();
    this.purgeConfig = repositorySettings.getPurgeConfiguration();
    this.isRemoteOnly = repositorySettings.isLocalRepositoryCacheOnly();
    this.isPurging = repositorySettings.isPurging();
    this.isMigrating = repositorySettings.isMigrating();
  }

  /**
   * Ignores the event's content and re-reads the repositories and settings from the service, then
   * pushes the fresh migrating, purging and cache-only flags into both composites.
   */
  private void handleEventChannel(RepositoryEvent revent) {
  	RepositorySettings repositorySettings = repositoryService.getRepositorySettings();
    Collection<RepositoryInfo> repositories = repositoryService.getRepositories();
    repositoriesComposite.update(repositories,repositorySettings.isMigrating(),repositorySettings.isLocalRepositoryCacheOnly());
    purgeSettingsComposite.update(repositories, repositorySettings.isPurging(), repositorySettings.isLocalRepositoryCacheOnly());
  }

  @Override
  public boolean performOk() {
    // Only a change in the purge composite triggers the prompt; the remote-only flag from the
    // repositories composite is sent along with the purge configuration.
    if(purgeSettingsComposite.hasChanged()) {
      if(MessageDialog.openQuestion(Display.getDefault().getActiveShell(), Messages.confirmationDialogTitle, Messages.repoApplyAutoSettingsMessage)) {
    	  repositoryService.updateRepositorySettings(purgeSettingsComposite.getPurgeConfig(), repositoriesComposite.isRemoteOnly());
      }
    }
    // If the user declines, nothing is sent, but the page still proceeds with the superclass
    // result.
    return super.performOk();
  }

  @Override
  public void dispose() {
    // Unsubscribing first stops channel events from reaching composites that are about to be
    // disposed.
    EventChannel.getInstance().unsubscribe(this);
    this.repositoriesComposite.dispose();
    // Null unless the enterprise disk-array tab was created.
    if(this.diskArrayComposite!=null) this.diskArrayComposite.dispose();
    super.dispose();
  }

  @Override
  public void update(Observable observable, Object arg) {
    // With one or more errors, the first value in the collection's iteration order is shown and
    // the page is marked invalid; an empty list clears the message and makes the page valid again.
    if(this.errorList.getErrors().size() > 0) {
      Collection<String> values = this.errorList.getErrors().values();
      Object[] array = values.toArray();
      this.postMessage(true, (String) array[0]);
      setValid(false);
    }
    else {
      this.postMessage(false, null);
      setValid(true);
    }
  }

  /**
   * Writes a message to the section
   *
   * @param isError
   *          if an error, true, false otherwise
   * @param errorMessage
   *          if the <code>isError</code> is true, this value is set in the
   *          section
   */
  private void postMessage(boolean isError, String errorMessage) {
    // Passing null to setErrorMessage clears the error line.
    if(isError) {
      setErrorMessage(errorMessage);
    }
    else {
      setErrorMessage(null);
    }
  }
}
