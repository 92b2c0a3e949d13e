/*
 * Shows a list of repositories in a sortable table, with a details panel for the selected row and
 * controls to add, edit and remove repositories, switch remote-only storage on or off, and start a
 * migration to remote storage. The table and the details panel both read the shared repos list,
 * which update refills in place on the display thread. Selection changes drive the details panel
 * and the Edit/Remove enablement, and local repositories can never be edited or removed. Add and
 * edit go through a wizard dialog that carries the list, while remove, the remote-only switch and
 * migration go through IRepositoryService. Callers read hasChanged and isRemoteOnly to learn the
 * checkbox state.
 */
package com.obmenix.isxc.settings.propertyPages.server.composites.repositories;

import com.obmenix.isxc.settings.Messages;
import com.obmenix.isxc.settings.model.repositories.IRepositoryService;
import com.obmenix.isxc.settings.propertyPages.server.composites.repositories.utils.RepositoryUtils;
import com.obmenix.isxc.settings.propertyPages.server.labelproviders.repositories.RepoConditionLabelProvider;
import com.obmenix.isxc.settings.propertyPages.server.labelproviders.repositories.RepoMaxCapLabelProvider;
import com.obmenix.isxc.settings.propertyPages.server.labelproviders.repositories.RepoNameLabelProvider;
import com.obmenix.isxc.settings.propertyPages.server.labelproviders.repositories.RepoStatusLabelProvider;
import com.obmenix.isxc.settings.propertyPages.server.labelproviders.repositories.RepoTypeLabelProvider;
import com.obmenix.isxc.settings.propertyPages.server.labelproviders.repositories.RepositoryConfigContentProvider;
import com.obmenix.isxc.settings.wizards.CreateRepositoryConfigWizard;
import com.obmenix.isxc.widgetutils.WidgetUtils;
import com.obmenix.isxc.widgetutils.sorters.AbstractInvertableViewerSorter;
import com.obmenix.isxc.widgetutils.sorters.GenericTextSorter;
import com.obmenix.isxc.widgetutils.sorters.TableSortSelectionListener;
import com.netbotz.event.EventChannel;
import com.netbotz.model.repository.FileRepositoryConfig;
import com.netbotz.model.repository.PurgeConfiguration;
import com.netbotz.model.repository.RepositoryCondition;
import com.netbotz.model.repository.RepositoryEvent;
import com.netbotz.model.repository.RepositoryInfo;

import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class RepositoriesComposite extends Composite {
	private final TableViewer repositoryViewer;
	/**
	 * Held by reference and refilled in place by update, so any wizard dialog given this list sees
	 * the refreshed contents.
	 */
	private final List<RepositoryInfo> repos;
	/**
	 * Passed unchanged to updateRepositorySettings together with the new remote-only flag.
	 */
	private final PurgeConfiguration purgeConfig;
	/**
	 * isRemoteOnly is the last confirmed or pushed remote-only setting, and hasChanged compares
	 * the checkbox against it; isMigrating is the last migration state given to the constructor or
	 * to update.
	 */
	private boolean isRemoteOnly, isMigrating;
	private final DetailsComposite repoDetails;

	/**
	 * Created by addButtons, which the constructor calls last; the listeners registered before it
	 * that touch these buttons run only on later user events.
	 */
	private Button useRemoteButton, createConfigButton, editConfigButton, removeConfigButton, migrateButton;
	private final Label migrateRunningLabel;
	/**
	 * A bold copy of the parent font, owned here and freed in dispose because SWT fonts are OS
	 * resources.
	 */
	private final Font headerFont;

	private final IRepositoryService repositoryService;

	public RepositoriesComposite(Composite parent, int style, List<RepositoryInfo> repositories,
			PurgeConfiguration purgeConfig, boolean isRemoteOnly, boolean isMigrating) {
		super(parent, style);

		this.repos = repositories;
		this.purgeConfig = purgeConfig;
		this.isRemoteOnly = isRemoteOnly;
		this.isMigrating = isMigrating;

		// Looked up once from the workbench and used for deletes, settings updates and migration.
		repositoryService = PlatformUI.getWorkbench().getService(IRepositoryService.class);

		FontData[] fd = parent.getFont().getFontData();
		// FontData height is a float and is truncated to whole points, so 9.5 becomes 9.
		float size = fd[0].height;
		headerFont = new Font(Display.getCurrent(), fd[0].getName(), Float.valueOf(size).intValue(),
				SWT.BOLD);

		setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true));
		setLayout(new GridLayout(1, false));

		// Indicate migration running
		migrateRunningLabel = new Label(this, SWT.READ_ONLY | SWT.WRAP);
		migrateRunningLabel.setLayoutData(new GridData(SWT.END, SWT.TOP, true, false));
		migrateRunningLabel.setFont(headerFont);
		// Shown as the status label, a colon, then Running or Idle depending on the migration
		// flag.
		migrateRunningLabel.setText(Messages.repoMigrateStatusLabel + ": "
				+ (isMigrating ? Messages.statusRunning : Messages.statusIdle));

		// TableViewer
		repositoryViewer = new TableViewer(this, SWT.BORDER | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, false, true);
		gd.widthHint = 500;
		repositoryViewer.getTable().setLayoutData(gd);
		repositoryViewer.getTable().setLinesVisible(true);
		repositoryViewer.getTable().setHeaderVisible(true);
		repositoryViewer.setContentProvider(new RepositoryConfigContentProvider());
		// Columns and label providers must exist before setInput so the rows render with text.
		setupColumns(repositoryViewer);
		repositoryViewer.setInput(repos);
		// Table.setSelection fires no selection event, so the details panel and the buttons are
		// filled by hand below and in addButtons.
		repositoryViewer.getTable().setSelection(0);

		// Details Composite
		repoDetails = new DetailsComposite(this, SWT.NONE);
		repoDetails.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true));
		// Shows the row selected just above; displayDetails ignores null and keeps its previous
		// repository.
		repoDetails.displayDetails((RepositoryInfo) ((IStructuredSelection) repositoryViewer.getSelection()).getFirstElement());

		// Add Listeners
		repositoryViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				repoDetails.displayDetails((RepositoryInfo) ((IStructuredSelection) repositoryViewer.getSelection()).getFirstElement());

				// Edit and Remove are enabled only for non-local configs, so selecting a local
				// repository disables both and clearing the selection disables both.
				if (((IStructuredSelection) repositoryViewer.getSelection()).getFirstElement() != null) {
					editConfigButton.setEnabled(
							!((FileRepositoryConfig) ((RepositoryInfo) ((IStructuredSelection) repositoryViewer
									.getSelection()).getFirstElement()).getConfig()).isLocal());
					removeConfigButton.setEnabled(
							!((FileRepositoryConfig) ((RepositoryInfo) ((IStructuredSelection) repositoryViewer
									.getSelection()).getFirstElement()).getConfig()).isLocal());
				}

				else {
					editConfigButton.setEnabled(false);
					removeConfigButton.setEnabled(false);
				}
			}
		});

		repositoryViewer.addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {
				// Uses the same rule as the Edit button, so double-clicking a local repository
				// does nothing.
				if (!((FileRepositoryConfig) ((RepositoryInfo) ((IStructuredSelection) repositoryViewer.getSelection()).getFirstElement())
						.getConfig()).isLocal()) {

					editRepository();
				}
			}
		});

		repositoryViewer.getTable().addKeyListener(new KeyListener() {
			@Override
			public void keyReleased(KeyEvent e) {
			}

			// Delete without CTRL or ALT removes the selected repository, as the Remove button does when enabled
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.keyCode == SWT.DEL && !((e.stateMask & SWT.CTRL) != 0) && !((e.stateMask & SWT.ALT) != 0)
						&& removeConfigButton.isEnabled())
					removeRepository();
			}
		});

		// Add buttons
		addButtons(this);

	}

	/**
	 * Builds a two-column grid: the checkbox sits in the first row, the migrate button sits below
	 * it, and the Add/Edit/Remove row fills the right column across both rows.
	 */
	private void addButtons(Composite parent) {
		Composite buttonComposite = new Composite(parent, SWT.NONE);
		GridLayout buttonLayout = new GridLayout(2, false);
		buttonLayout.marginHeight = 0;
		buttonLayout.marginWidth = 0;
		buttonComposite.setLayout(buttonLayout);
		buttonComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));


		useRemoteButton = new Button(buttonComposite, SWT.CHECK);

		useRemoteButton.setText(Messages.repoUseRemoteLabel);
		useRemoteButton.setSelection(isRemoteOnly);
		// The checkbox is usable only with more than one row and at least one remote repository
		// not offline; for example, a table holding one local repository leaves it disabled.
		useRemoteButton.setEnabled(repositoryViewer.getTable().getItemCount() > 1 && !allRemoteReposOffline());
		useRemoteButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {}
			public void widgetSelected(SelectionEvent e) {
				applyUseRemote();
			}
		});

		Composite pushButtonComposite = new Composite(buttonComposite, SWT.NONE);
		GridData pushData = new GridData(GridData.END, SWT.END, true, false);
		// Spanning two rows keeps the push buttons to the right of both the checkbox and the
		// migrate button.
		pushData.verticalSpan = 2;
		pushButtonComposite.setLayoutData(pushData);
		GridLayout pushLayout = new GridLayout(4, false);
		pushLayout.marginHeight = 0;
		pushLayout.marginWidth = 0;
		pushButtonComposite.setLayout(pushLayout);

		// Its parent is buttonComposite rather than pushButtonComposite, so it takes the next free
		// cell, the left column of the second row.
		migrateButton = new Button(buttonComposite, SWT.PUSH);
		migrateButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		migrateButton.setText(Messages.repoMigrateToRemoteLabel);
		// Migration is offered only while remote-only is both checked and available.
		migrateButton.setEnabled(useRemoteButton.getSelection() && useRemoteButton.isEnabled());
		migrateButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {};
			public void widgetSelected(SelectionEvent e) {
				migrateToRemote();
			}
		});

		createConfigButton = new Button(pushButtonComposite, SWT.PUSH);
		createConfigButton.setLayoutData(new GridData(SWT.RIGHT, SWT.BOTTOM, false, false));
		createConfigButton.setText(Messages.repoAddButtonLabel);
		createConfigButton.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				addRepository();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {}
		});

		editConfigButton = new Button(pushButtonComposite, SWT.PUSH);
		editConfigButton.setLayoutData(new GridData(SWT.RIGHT, SWT.BOTTOM, false, false));
		editConfigButton.setText(Messages.repoEditButtonLabel);
		editConfigButton.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				editRepository();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {}
		});

		removeConfigButton = new Button(pushButtonComposite, SWT.PUSH);
		removeConfigButton.setLayoutData(new GridData(SWT.RIGHT, SWT.BOTTOM, false, false));
		removeConfigButton.setText(Messages.repoRemoveButtonLabel);

		// Repeats the selection listener's rule for the initial row, since the constructor's
		// setSelection(0) raised no selection event.
		if (((IStructuredSelection) repositoryViewer.getSelection()).getFirstElement() != null) {
			editConfigButton.setEnabled(!((FileRepositoryConfig) (((RepositoryInfo)((IStructuredSelection)repositoryViewer.getSelection()).getFirstElement()).getConfig())).isLocal());
			removeConfigButton.setEnabled(!((FileRepositoryConfig) (((RepositoryInfo)((IStructuredSelection)repositoryViewer.getSelection()).getFirstElement()).getConfig())).isLocal());
		}

		else {
			editConfigButton.setEnabled(false);
			removeConfigButton.setEnabled(false);
		}

		removeConfigButton.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				removeRepository();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {}
		});
	}

	/**
	 * Opens the wizard with no config. The dialog carries the shared repos list, and only this
	 * path registers the wizard as a page-change listener.
	 */
	private void addRepository() {
		final CreateRepositoryConfigWizard createConfigWizard = new CreateRepositoryConfigWizard();
		RepositoryWizardDialog dialog = new RepositoryWizardDialog(getShell(), createConfigWizard);
		// create() builds the dialog before the extra data is attached and before open shows it;
		// the dialog blocks until closed.
		dialog.create();
		dialog.setRepoConfigs(repos);
		dialog.addPageChangedListener(createConfigWizard);
		dialog.open();
	}

	private void editRepository() {

		// The config and the total usage come from the same selected row and are handed to the
		// wizard as the values to edit.
		final FileRepositoryConfig rc = (FileRepositoryConfig) (((RepositoryInfo)((IStructuredSelection)repositoryViewer.getSelection()).getFirstElement()).getConfig());
		long usedSpace = ((RepositoryInfo)((IStructuredSelection)repositoryViewer.getSelection()).getFirstElement()).getTotalUsage();

		final CreateRepositoryConfigWizard createConfigWizard = new CreateRepositoryConfigWizard(rc, usedSpace);

		RepositoryWizardDialog dialog = new RepositoryWizardDialog(getShell(), createConfigWizard);
		dialog.create();
		dialog.setRepoConfigs(repos);
		// Stored so the wizard can read the config being edited back through getCurrentSelection;
		// the add path leaves this null.
		dialog.setCurrentSelection(rc);
		dialog.open();
	}

	/**
	 * Asks for confirmation, then deletes through the service inside a progress dialog and moves
	 * the selection off the deleted row.
	 */
	private void removeRepository() {
		if (MessageDialog.openQuestion(Display.getDefault().getActiveShell(),
				Messages.confirmationDialogTitle, Messages.repoRemoveRepositoryMessage)) {

			// The id is read here on the UI thread, because the runnable runs forked on another
			// thread where the widget must not be touched.
			final String id = ((RepositoryInfo)((IStructuredSelection)repositoryViewer.getSelection()).getFirstElement()).getConfig().getId();

			ProgressMonitorDialog progressDialog = new ProgressMonitorDialog(getShell());
			IRunnableWithProgress runnable = new IRunnableWithProgress() {
				@Override
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					repositoryService.deleteRepository(id);
				}
			};
			try {
				// fork=true runs deleteRepository off the UI thread while the dialog shows
				// progress; the runnable does not check the monitor.
				progressDialog.run(true, true, runnable);
			} catch (final InvocationTargetException e) {
				// A failure inside deleteRepository arrives wrapped in InvocationTargetException
				// and is rethrown unchecked, which skips the reselection below.
				throw new RuntimeException(e);
			} catch (final InterruptedException e) {
				throw new RuntimeException(e);
			}

			// Picks row 1 if the deleted row was row 0, otherwise row 0; for example, deleting row
			// 3 selects row 0 and deleting row 0 selects row 1.
			repositoryViewer.getTable().setSelection(repositoryViewer.getTable().getSelectionIndex() == 0 ? 1 : 0);
			// Table.setSelection notifies no one, so pushing the selection back through the viewer
			// fires the listener that refreshes details and button state.
			repositoryViewer.setSelection(repositoryViewer.getSelection());
		}
	}

	/**
	 * Runs after the click, so the checkbox already shows the new state; the question is chosen
	 * from the old isRemoteOnly value.
	 */
	private void applyUseRemote() {
		if (MessageDialog.openQuestion(Display.getDefault().getActiveShell(),
				Messages.confirmationDialogTitle,
				isRemoteOnly ? Messages.repoDisableRemoteMessage : Messages.repoEnableRemoteMessage)) {
			// On confirmation the new state is recorded, sent to the service with the purge
			// settings, and announced as REPOSITORY_MODIFIED on the event channel.
			migrateButton.setEnabled(useRemoteButton.getSelection());
			isRemoteOnly = useRemoteButton.getSelection();
			repositoryService.updateRepositorySettings(purgeConfig, isRemoteOnly);
			EventChannel.getInstance().send(new RepositoryEvent(RepositoryEvent.Type.REPOSITORY_MODIFIED));
		}

		else {
			// On refusal the click is undone. For example, if the user checked the box and then
			// declined, it goes back to unchecked, so hasChanged stays false.
			useRemoteButton.setSelection(!useRemoteButton.getSelection());
		}
	}

	/**
	 * After confirmation the migration starts through the service on the calling UI thread; the
	 * status label changes only when update reports it.
	 */
	private void migrateToRemote() {
		if (MessageDialog.openQuestion(Display.getDefault().getActiveShell(),
				Messages.confirmationDialogTitle, Messages.repoMigrateMessage))
			repositoryService.runLocalMigrate();
	}

	/**
	 * applyUseRemote either records the checkbox or reverts it, so this is normally false unless
	 * update has pushed a value that differs from the checkbox.
	 */
	public boolean hasChanged() {
		return useRemoteButton.getSelection() != isRemoteOnly;
	}

	/**
	 * Has a side effect: it copies the checkbox into the field, so a hasChanged call right after
	 * returns false.
	 */
	public boolean isRemoteOnly() {
		isRemoteOnly = useRemoteButton.getSelection();

		return isRemoteOnly;
	}

	/** Updates UI elements after the model is modified */
	public void update(final Collection<RepositoryInfo> repositories, final boolean isMigrating, final boolean isRemoteOnly) {
		// syncExec runs the body on the UI thread and blocks the caller until it finishes, so
		// callers on any thread can use update.
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				// Store current selection
				RepositoryInfo selection = (RepositoryInfo) ((IStructuredSelection) repositoryViewer
						.getSelection()).getFirstElement();

				// Clears and refills the same list object instead of replacing it, which keeps the
				// shared reference seen by the viewer and the dialogs valid.
				repos.clear();
				for (RepositoryInfo repo : repositories)
					repos.add(repo);

				repositoryViewer.setInput(repos);

				// Re-set current selection, as long as it still exists
				TableItem[] items = repositoryViewer.getTable().getItems();
				// Matches rows by config id rather than object identity, because the refill brings
				// new RepositoryInfo objects; if the old id is gone, no row is reselected and the
				// details keep showing the last repository.
				for (int i = 0; i < items.length; i++)
					if (selection != null && selection.getConfig().getId().equals(((RepositoryInfo) items[i].getData()).getConfig().getId())) {
						// Table.setSelection fires no selection event, so the details and the
						// Edit/Remove state are refreshed by hand right after.
						repositoryViewer.getTable().setSelection(i);
						repoDetails.displayDetails((RepositoryInfo) items[i].getData()); // Must refresh details, too
						if (((IStructuredSelection) repositoryViewer.getSelection()).getFirstElement() != null) {
							editConfigButton.setEnabled(
									!((FileRepositoryConfig) ((RepositoryInfo) ((IStructuredSelection) repositoryViewer
											.getSelection()).getFirstElement()).getConfig()).isLocal());
							removeConfigButton.setEnabled(
									!((FileRepositoryConfig) ((RepositoryInfo) ((IStructuredSelection) repositoryViewer
											.getSelection()).getFirstElement()).getConfig()).isLocal());
						}
						else {
							editConfigButton.setEnabled(false);
							removeConfigButton.setEnabled(false);
						}
					}

				// Update migration status
				RepositoriesComposite.this.isMigrating = isMigrating;
				RepositoriesComposite.this.isRemoteOnly = isRemoteOnly;
				// Unlike the constructor, the checkbox is also disabled while a migration is
				// running.
				useRemoteButton.setEnabled(repositoryViewer.getTable().getItemCount() > 1 && !isMigrating && !allRemoteReposOffline());
				useRemoteButton.setSelection(isRemoteOnly);
				migrateButton.setEnabled(useRemoteButton.getSelection() && useRemoteButton.isEnabled());
				migrateRunningLabel.setText(Messages.repoMigrateStatusLabel + ": "
						+ (isMigrating ? Messages.statusRunning : Messages.statusIdle));
				// Relays out the parent so that the changed status text gets its new size.
				migrateRunningLabel.getParent().layout();
			}
		});
	}

	/** Returns true if all remote repositories are offline */
	private boolean allRemoteReposOffline() {
		// Starts true, and any non-local repository whose condition is neither null, ERROR nor
		// READ_ONLY turns it false. A null condition counts as offline, and a list with no remote
		// repositories gives true.
		boolean returnValue = true;

		for (RepositoryInfo repo : repos)
			if (!((FileRepositoryConfig) repo.getConfig()).isLocal()
					&& repo.getCondition() != null
					&& !(repo.getCondition().equals(RepositoryCondition.ERROR) ||
							repo.getCondition().equals(RepositoryCondition.READ_ONLY)))
				returnValue = false;

		return returnValue;
	}

	/**
	 * The details panel and the header font are released explicitly before the widget tree,
	 * because fonts are not freed by disposing widgets.
	 */
	@Override
	public void dispose() {
		repoDetails.dispose();
		headerFont.dispose();
		super.dispose();
	}

	/**
	 * The label providers, titles, widths and sorters are parallel arrays indexed by column, so
	 * all of them must have the same length as clps.
	 */
	private void setupColumns(TableViewer viewer) {
		ColumnLabelProvider[] clps = new ColumnLabelProvider[] { new RepoNameLabelProvider(),
				new RepoStatusLabelProvider(),
				new RepoTypeLabelProvider(),
				new RepoMaxCapLabelProvider(),
				new RepoConditionLabelProvider() };
		String[] titles = new String[] { Messages.repoNameColumnLabel,
				Messages.repoStatusColumLabel,
				Messages.repoTypeColumnLabel,
				Messages.repoMaxCapColumnLabel,
				Messages.repoConditionColumnLabel };
		int[] widths = new int[] { 100, 100, 100, 100, 100 };
		// Each sorter wraps the same label provider as its column, so rows sort by the text that
		// the column shows.
		AbstractInvertableViewerSorter[] sorters = new AbstractInvertableViewerSorter[] {
				new GenericTextSorter(clps[0]), new GenericTextSorter(clps[1]),
				new GenericTextSorter(clps[2]), new GenericTextSorter(clps[3]),
				new GenericTextSorter(clps[4]) };
		for (int i = 0; i < clps.length; i++) {
			ColumnLabelProvider columnLabelProvider = clps[i];
			String title = titles[i];
			TableViewerColumn tvc = new TableViewerColumn(viewer, SWT.LEFT);
			tvc.setLabelProvider(columnLabelProvider);
			tvc.getColumn().setText(title);
			tvc.getColumn().setWidth(widths[i]);
			TableSortSelectionListener tssl = new TableSortSelectionListener(
					viewer, tvc.getColumn(), sorters[i], SWT.DOWN, false);
			// Makes the name column the initial sort column.
			if (i == 0) {
				tssl.chooseColumnForSorting();
			}
		}
	}

	/**
	 * Displays the details of a repository
	 */
	private class DetailsComposite extends Composite {

		/**
		 * The last non-null repository passed to displayDetails; it stays in place when the viewer
		 * selection is cleared.
		 */
		private RepositoryInfo repository;
		private Label repositoryName;
		private Group usageGroup, statusGroup;
		/**
		 * These three labels form the three columns of the usage grid. Each one holds
		 * newline-separated lines, one per usage type, and the rows line up only because every
		 * label gets the same number of lines.
		 */
		private Label utilizationLabels, utilizationDetails,
				utilizationPercentages;
		private Label statusDetails, statusMessageLabel;
		private Text statusMessage;

		private static final String BLANK = "";
		private static final String NEW_LINE = "\n";

		// Fonts specifically for this format
		private final Font titleFont; // Bigger/bolded font for the title
		private final Font headerFont; // Bolded version of the label font

		public DetailsComposite(Composite parent, int style) {
			super(parent, style);

			FontData[] fd = parent.getFont().getFontData();
			float size = fd[0].height;
			// The title font is three points larger than the parent font and bold; the header font
			// is the same size and bold.
			titleFont = new Font(Display.getCurrent(), fd[0].getName(), Float.valueOf(size).intValue() + 3,
					SWT.BOLD);
			headerFont = new Font(Display.getCurrent(), fd[0].getName(), Float.valueOf(size).intValue(),
					SWT.BOLD);

			setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
			setLayout(new GridLayout(2, false));

			// The name of the repository at this section
			repositoryName = new Label(this, SWT.READ_ONLY);
			GridData nameData = new GridData(SWT.CENTER, SWT.CENTER, true, false);
			nameData.horizontalSpan = 2;
			repositoryName.setLayoutData(nameData);
			repositoryName.setFont(titleFont);

			// Subgroup for side-by-side status and usage
			Composite repoGroup = new Composite(this, SWT.NONE);
			// Two columns: the status and usage groups side by side, then the status message label
			// and text on the next row.
			GridLayout repoGroupLayout = new GridLayout(2, false);
			repoGroupLayout.marginHeight = 0;
			repoGroupLayout.marginWidth = 0;
			repoGroup.setLayout(repoGroupLayout);
			repoGroup.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, true));

			// Two Group Boxes for different statuses
			statusGroup = new Group(repoGroup, SWT.NONE);
			statusGroup.setLayout(new GridLayout(1, false));
			statusGroup.setLayoutData(new GridData(SWT.BEGINNING, SWT.FILL, false, true));
			statusGroup.setFont(headerFont);
			statusGroup.setText(Messages.repoDetailsGroupTitle);

			statusDetails = new Label(statusGroup, SWT.READ_ONLY | SWT.WRAP);
			statusDetails.setLayoutData(new GridData(SWT.LEAD, SWT.TOP, true, true));

			usageGroup = new Group(repoGroup, SWT.NONE);
			// Three columns: one header row, then one row holding the three multi-line utilization
			// labels.
			usageGroup.setLayout(new GridLayout(3, false));
			usageGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			usageGroup.setFont(headerFont);
			usageGroup.setText(Messages.repoUsageGroupTitle);

			// Table-esque stuff for the data utilization
			Label typeHeader = new Label(usageGroup, SWT.READ_ONLY | SWT.WRAP);
			typeHeader.setLayoutData(new GridData(SWT.BEGINNING, SWT.TOP, true, false));
			typeHeader.setFont(headerFont);
			typeHeader.setText(Messages.repoUsageTypeHeader);

			Label amountHeader = new Label(usageGroup, SWT.READ_ONLY
					| SWT.WRAP);
			amountHeader.setLayoutData(new GridData(SWT.BEGINNING, SWT.TOP, true, false));
			amountHeader.setFont(headerFont);
			amountHeader.setText(Messages.repoUsageSizeHeader);

			Label percentageHeader = new Label(usageGroup, SWT.READ_ONLY | SWT.WRAP);
			percentageHeader.setLayoutData(new GridData(SWT.BEGINNING, SWT.TOP, true, false));
			percentageHeader.setFont(headerFont);
			percentageHeader.setText(Messages.repoUsagePercentHeader);

			utilizationLabels = new Label(usageGroup, SWT.READ_ONLY | SWT.WRAP);
			utilizationLabels.setLayoutData(new GridData(SWT.BEGINNING, SWT.TOP, true, false));

			utilizationDetails = new Label(usageGroup, SWT.READ_ONLY | SWT.WRAP);
			utilizationDetails.setLayoutData(new GridData(SWT.BEGINNING, SWT.TOP, true, false));

			utilizationPercentages = new Label(usageGroup, SWT.READ_ONLY | SWT.WRAP);
			utilizationPercentages.setLayoutData(new GridData(SWT.BEGINNING, SWT.TOP, true, false));

			// Status message label and text, hidden when there is no message
			statusMessageLabel = new Label(repoGroup, SWT.READ_ONLY);
			statusMessageLabel.setFont(headerFont);
			statusMessageLabel.setText(Messages.repoStatusMessageLabel + ':');
			statusMessageLabel.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));

			statusMessage = new Text(repoGroup, SWT.BORDER | SWT.READ_ONLY | SWT.WRAP);
			GridData statusData = new GridData(SWT.FILL, SWT.FILL, true, false);
			statusData.heightHint = 50;
			statusData.widthHint = 50;
			statusMessage.setLayoutData(statusData);

			// Tab navigation highlighting
			WidgetUtils.addTabHighlighting(parent);
		}

		/** Displays the details of the given repository */
		public void displayDetails(RepositoryInfo repo) {
			// A null argument keeps the previous repository, so clearing the selection leaves the
			// last details on screen.
			if (repo != null)
				repository = repo;

			// This will hold the text to display for the details
			String utilLabelsString = BLANK;
			String utilDetailsString = BLANK;
			String utilPercentageString = BLANK;
			String nameString = BLANK;
			String statusString = BLANK;

			nameString += repository.getConfig().getLabel();

			// Types
			statusString += Messages.repoTypeColumnLabel
					+ ": "
					+ RepositoryUtils.convertTypeText(((FileRepositoryConfig) repository
							.getConfig()).getType().toString()) + NEW_LINE;

			// Status
			statusString += Messages.repoStatusColumLabel + ": "
					+ RepositoryUtils.convertStatusText(repository.getStatus().toString()) + NEW_LINE;

			// Condition
			statusString += Messages.repoConditionColumnLabel + ": "
					+ RepositoryUtils.convertConditionText(repository.getCondition() == null ? "null" : repository.getCondition().toString()) + NEW_LINE;

			// Replaces the static group title with the title pattern bound to total usage, max
			// capacity and their percentage, in that order.
			usageGroup.setText(NLS.bind(Messages.repoUsageGroupTitle, new String[] {
					RepositoryUtils.convertByteSize(Long.valueOf(repository.getTotalUsage())),
					RepositoryUtils.convertByteSize(Long.valueOf(repository.getConfig().getMaxCapacity())),
					RepositoryUtils.percentage(Long.valueOf(repository.getTotalUsage()),
							Long.valueOf(repository.getConfig().getMaxCapacity())) }));

			// Start off by adding all usage details

			// Used to determine if this repository has "other" usage
			long notOther = 0;

			// Add each of the types of utilization details
			for (String usage : repository.getUsageDetail().keySet()) {
				utilLabelsString += RepositoryUtils.convertUsageText(usage) + ": " + NEW_LINE;
				utilDetailsString += RepositoryUtils.convertByteSize(repository.getUsageDetail().get(usage)) + NEW_LINE;
				utilPercentageString += RepositoryUtils.percentage(repository.getUsageDetail().get(usage), Long.valueOf(repository
						.getConfig().getMaxCapacity()))
						+ '%' + NEW_LINE;

				// Add to the notOther
				notOther += repository.getUsageDetail().get(usage);
			}

			// Add other if this repository has any
			if (!RepositoryUtils.convertByteSize(repository.getTotalUsage() - notOther).equals(
					RepositoryUtils.convertByteSize(0L))) {

				// The Other row is last, so it gets no trailing newline.
				utilLabelsString += Messages.repoDataUtilizationOther + ": ";
				utilDetailsString += RepositoryUtils.convertByteSize(Long.valueOf(repository.getTotalUsage() - notOther));
				utilPercentageString += (RepositoryUtils.percentage(Long.valueOf(repository.getTotalUsage() - notOther), Long.valueOf(repository.getConfig().getMaxCapacity())) + '%');
			}

			// Actually set the labels
			repositoryName.setText(nameString);
			// pack sizes each label to its new text before the final layout places them.
			repositoryName.pack();

			statusDetails.setText(statusString);
			utilizationLabels.setText(utilLabelsString);
			utilizationDetails.setText(utilDetailsString);
			utilizationPercentages.setText(utilPercentageString);

			statusDetails.pack();
			utilizationLabels.pack();
			utilizationDetails.pack();
			utilizationPercentages.pack();

			// Visibility changes and the new label sizes take effect through the layout that
			// follows; a hidden control still keeps its grid cell.
			displayStatusMessage();
			layout();
		}

		/**
		 * Shows the repository's status message, or hides it when there is none
		 */
		private void displayStatusMessage() {
			// A null or empty message hides both the caption and the text box.
			if (repository.getStatusMessage() != null && !repository.getStatusMessage().isEmpty()) {
				statusMessageLabel.setVisible(true);
				statusMessage.setVisible(true);
				statusMessage.setText(repository.getStatusMessage());
			} else {
				statusMessageLabel.setVisible(false);
				statusMessage.setVisible(false);
			}
		}
		
		/**
		 * Returns the currently selected repository in the viewer
		 */
		public RepositoryInfo getCurrentRepo() {
			// This is the last repository shown, which can differ from the viewer selection once
			// that selection has been cleared.
			return repository;
		}

		/**
		 * disposes of the special fonts that are used in this composite
		 */
		@Override
		public void dispose() {
			titleFont.dispose();
			headerFont.dispose();
			super.dispose();
		}
	}

	/**
	 * Class to hold extra information the dialog needs.
	 */
	public static class RepositoryWizardDialog extends WizardDialog {
		/**
		 * editRepository and addRepository both attach the composite's shared list; only
		 * editRepository sets currentSelection.
		 */
		private List<RepositoryInfo> repos;
		private FileRepositoryConfig currentSelection;

		public RepositoryWizardDialog(Shell parentShell, IWizard newWizard) {
			super(parentShell, newWizard);
		}

		public List<RepositoryInfo> getRepos() {
			return repos;
		}

		public void setRepoConfigs(List<RepositoryInfo> repos) {
			this.repos = repos;
		}

		public FileRepositoryConfig getCurrentSelection() {
			return currentSelection;
		}

		public void setCurrentSelection(FileRepositoryConfig currentSelection) {
			this.currentSelection = currentSelection;
		}
	}
}
