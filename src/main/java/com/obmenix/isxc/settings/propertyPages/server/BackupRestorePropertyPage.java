package com.obmenix.isxc.settings.propertyPages.server;

import com.obmenix.isxc.device.model.device.IDeviceDiscoveryService;
import com.obmenix.isxc.settings.Messages;
import com.obmenix.isxc.settings.dialogs.ChangeBackupPasswordDialog;
import com.obmenix.isxc.settings.model.backuprestore.IServerBackupService;
import com.obmenix.isxc.settings.propertyPages.server.labelproviders.backuprestore.BackupEntryContentProvider;
import com.obmenix.isxc.settings.propertyPages.server.labelproviders.backuprestore.BackupTypeLabelProvider;
import com.obmenix.isxc.settings.propertyPages.server.labelproviders.backuprestore.CurrentStatusLabelProvider;
import com.obmenix.isxc.settings.propertyPages.server.labelproviders.backuprestore.DestinationServerLabelProvider;
import com.obmenix.isxc.settings.propertyPages.server.labelproviders.backuprestore.ScheduleEnabaledLabelProvider;
import com.obmenix.isxc.settings.propertyPages.server.labelproviders.backuprestore.ScheduledDaysLabelProvider;
import com.obmenix.isxc.settings.propertyPages.server.labelproviders.backuprestore.ScheduledTimeLabelProvider;
import com.obmenix.isxc.settings.propertyPages.server.utils.BackupRestoreUtilities;
import com.obmenix.isxc.settings.wizards.CreateBackupWizard;
import com.obmenix.isxc.settings.wizards.RestoreWizard;
import com.obmenix.isxc.widgetutils.sorters.AbstractInvertableViewerSorter;
import com.obmenix.isxc.widgetutils.sorters.GenericHostnameSorter;
import com.obmenix.isxc.widgetutils.sorters.GenericTextSorter;
import com.obmenix.isxc.widgetutils.sorters.TableSortSelectionListener;
import com.ibm.icu.text.MessageFormat;
import com.netbotz.event.EventChannel;
import com.netbotz.event.EventChannelListener;
import com.netbotz.job.JobState;
import com.netbotz.model.backup.BackupEntry;
import com.netbotz.model.backup.BackupEvent;
import com.netbotz.model.backup.BackupProperties;
import com.netbotz.model.common.SchedulerEvent;
import com.netbotz.model.remoteresource.NfsRemoteResourceConfig;
import com.netbotz.model.remoteresource.RemoteResourceConfig;
import com.netbotz.model.remoteresource.SmbRemoteResourceConfig;
import com.netbotz.threadsched.CronSchedule;

import java.text.NumberFormat;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.wizard.WizardDialog;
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
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PropertyPage;

/**
 * Property page that lists server backup configurations, shows the details and progress of the
 * selected one, and keeps the list current from events on the EventChannel.
 */
public class BackupRestorePropertyPage extends PropertyPage implements IWorkbenchPropertyPage, EventChannelListener {
	/** Convenience definition for a colon and space. */
	private static final String COLON = ": ";

	private static final String BLANK = "";

	/** Divider used in the backup path. */
	private static final String WHACK = "/";

	/** The beginning of the backup path. */
	private static final String WHACK_WHACK = WHACK + WHACK;
	
	/** Header font for the group labels. */
	private Font headerFont;
	
	/** Formatter for the percent label. */
	private NumberFormat numberFormat;

	/** Viewer for all backups. */
	private TableViewer backupViewer;

	/** Cached backup jobs - used by viewer. */
	private List<BackupEntry> backupEntries;

	/** Detailed Group of all details of backups. */
	private Group backupDetailsGroup;

	/** Progress Group of the current backup if running. */
	private Group backupProgressGroup;

	/** Label for the server backup will/has been backed up to - hidden if no backups exist. */
	private Label destinationLabel;
	
	/** Server backup will/has been backed up to - hidden if no backups exist. */
	private Label destination;

	/** Label for the type of backup - hidden if no backups exist. */
	private Label backupTypeLabel;
	
	/** Type of backup - hidden if no backups exist. */
	private Label backupType;

	/** Label for the backup type, e.g. SMB or NFS - hidden if no backups exist. */
	private Label mountTypeLabel;

	/** NFS or SMB mount type - hidden if no backups exist. */
	private Label mountType;

	/** Label to show if backup is scheduled - hidden if no backups exist. */
	private Label scheduleEnabledLabel;
	
	/** Whether the backup is scheduled - hidden if no backups exist. */
	private Label scheduleEnabled;

	/** Label for the name(s) of the day the backup is scheduled - hidden if no backups exist. */
	private Label scheduledDaysLabel;
	
	/** The name(s) of the day the backup is scheduled - hidden if no backups exist. */
	private Label scheduledDays;

	/** Label for the time of day backup is scheduled to run - hidden if no backups exist. */
	private Label scheduledTimeLabel;
	
	/** The time of day backup is scheduled to run - hidden if no backups exist. */
	private Label scheduledTime;

	/** Label that indicates the time of day a backup was started - hidden if no backups exist. */
	private Label startTimeLabel;
	
	/** The time of day a backup was started - hidden if no backups exist. */
	private Label startTime;

	/** Label that indicates the time of day a backup ended - hidden if no backups exist. */
	private Label endTimeLabel;
	
	/** The time of day a backup ended - hidden if no backups exist. */
	private Label endTime;

	/** Label for the current status of a backup - hidden if no backups exist. */
	private Label currentStatusLabel;
	
	/** Current status of a backup - hidden if no backups exist. */
	private Label currentStatus;

	/** Label for the result of the last backup - hidden if no backups exist. */
	private Label lastResultLabel;
	
	/** Result of the last backup - hidden if no backups exist. */
	private Label lastResult;

	/** Label shown when no backups exist. */
	private Label noBackupsMessage;

	/** Summary description of current backup run. */
	private Label backupDescription;

	/** Label for the progress of configuration backup. */
	private Label configPercentageLabel;

	/** Progress in percent of the configuration backup. */
	private Label configPercentage;

	/** Label for the progress of repository backup. */
	private Label repoPercentageLabel;

	/** Progress in percent of the repository backup. */
	private Label repoPercentage;

	/** Action button to open the Add dialog. */
	private Button addButton;

	/** Action button to open the Edit dialog. */
	private Button editButton;

	/** Action button to remove the selected backup configuration. */
	private Button removeButton;
	
	/** Action button to change the backup password. */
	private Button passwordButton;
	
	/** Action button to start/stop the running backup. */
	private Button startStopButton;

	/** Action button to run the Restore wizard. */
	private Button restoreButton;

	/** Backup service to interact with the server. */
	private IServerBackupService backupService;
	
	@Override
	protected Control createContents(Composite parent) {
		PlatformUI.getWorkbench().getHelpSystem()
				.setHelp(parent, "com.obmenix.isxc.settings.BackupRestorePropertyPageContextId");
		
		// Get the service
		backupService = PlatformUI.getWorkbench().getService(IServerBackupService.class);

		// Get the backup jobs from the server
		backupEntries = new CopyOnWriteArrayList<>();
		// A copy-on-write list lets updateTable change the list while it is looping over it.
		backupEntries.addAll(backupService.getBackups());
		
		// Get Font info for header labels in the details group
		FontData[] fd = parent.getFont().getFontData();
		// FontData height is a float and is truncated to an int, so 9.75 becomes 9.
		float size = fd[0].height;
		// This font is created here and must be disposed in dispose().
		this.headerFont = new Font(Display.getCurrent(), fd[0].getName(), Float.valueOf(size).intValue(), SWT.BOLD);

		// Percent formatter for percent labels
		this.numberFormat = NumberFormat.getInstance();
		// Up to two fraction digits are shown and trailing zeros are dropped: 50.0 gives "50",
		// 33.333 gives "33.33".
		this.numberFormat.setMinimumFractionDigits(0);
		this.numberFormat.setMaximumFractionDigits(2);

		// Add sub-composite
		final Composite comp = new Composite(parent, SWT.FILL);
		comp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true));
		comp.setLayout(new GridLayout(1, false));

		// Add the table viewer
		this.backupViewer = new TableViewer(comp, SWT.BORDER | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
		this.backupViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		this.backupViewer.getTable().setLinesVisible(true);
		this.backupViewer.getTable().setHeaderVisible(true);
		this.backupViewer.setContentProvider(new BackupEntryContentProvider());
		setupColumns(this.backupViewer);
		this.backupViewer.setInput(backupEntries);
		// This selects the first row; with no rows the selection stays empty, and later code
		// treats that as a null selection.
		this.backupViewer.getTable().setSelection(0);

		// Add the backup details group and contents
		this.backupDetailsGroup = new Group(comp, SWT.NONE);
		this.backupDetailsGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		this.backupDetailsGroup.setLayout(new GridLayout(4, false));
		this.backupDetailsGroup.setFont(headerFont);
		this.backupDetailsGroup.setText(Messages.backupDetailsGroupLabel);
		
		// Add the backup progress group and contents
		this.backupProgressGroup = new Group(comp, SWT.NONE);
		this.backupProgressGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		this.backupProgressGroup.setLayout(new GridLayout(1, true));
		this.backupProgressGroup.setFont(headerFont);
		this.backupProgressGroup.setText(Messages.backupProgressGoupLabel);

		// Add the contents under the details group
		createDetailsContents(this.backupDetailsGroup);

		// Add the contents under the backup progress group
		createProgressContents(this.backupProgressGroup);

		// Add the action buttons for backup
		addButtons(comp);

		// Update details for whatever is selected by default
		if (!this.backupEntries.isEmpty()) {
			// Details are filled only when there are entries, because updateDetails dereferences
			// the entry. The details labels must already exist at this point.
			updateDetails((BackupEntry) ((IStructuredSelection) this.backupViewer.getSelection()).getFirstElement());
		}

		this.backupViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				BackupEntry currentSelection = (BackupEntry) ((IStructuredSelection) BackupRestorePropertyPage.this.backupViewer
						.getSelection()).getFirstElement();

				// Clear or update details of the backup
				if (currentSelection == null) {
					clearDetails();
				} else {
					updateDetails(currentSelection);
				}
				
				// Lay-out the view again
				BackupRestorePropertyPage.this.backupDetailsGroup.layout();

				// Update the progress
				updateProgress(currentSelection);

				// Update the buttons
				updateButtons(currentSelection);
			}
		});

		// Like clicking the Edit button
		this.backupViewer.addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {
				BackupEntry backupEntry = (BackupEntry) ((IStructuredSelection) BackupRestorePropertyPage.this.backupViewer
						.getSelection()).getFirstElement();
				// Double-click edits only IDLE entries, which is narrower than the Edit button,
				// which only excludes running and queued entries.
				if (backupEntry != null && backupEntry.getJobState() == JobState.IDLE) {
					editBackup(backupEntry);
				}
			}
		});
		this.backupViewer.getTable().addKeyListener(new KeyListener() {
			@Override
			public void keyReleased(KeyEvent e) {
				// Not Used
			}

			@Override
			public void keyPressed(KeyEvent e) {
				// The DELETE key without Ctrl or Alt removes the selection
				if (e.keyCode == SWT.DEL && (e.stateMask & SWT.CTRL) == 0 && (e.stateMask & SWT.ALT) == 0) {
					BackupEntry backupEntry = (BackupEntry) ((IStructuredSelection) BackupRestorePropertyPage.this.backupViewer
							.getSelection()).getFirstElement();
					// As with double-click, only IDLE entries can be removed from the keyboard.
					if (backupEntry != null && backupEntry.getJobState() == JobState.IDLE) {
						removeBackup(backupEntry);
					}
				}
			}
		});

		// This page has no Defaults or Apply buttons; changes go to the backup service straight
		// away.
		noDefaultAndApplyButton();

		// This subscription is released in dispose().
		EventChannel.getInstance().subscribe(this);

		return comp;
	}

	/**
	 * syncExec runs the update on the UI thread and blocks the calling thread until it finishes,
	 * since widgets may only be touched from the UI thread.
	 */
	private void handleEventChannel(final BackupEvent bevent) {
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				BackupEntry entry = (BackupEntry) bevent.getEntry();
				// Only DELETE removes the entry; any other event type updates it or adds it.
				boolean isDelete = bevent.getType() == SchedulerEvent.Type.DELETE;
				updateTable(entry, isDelete);
				BackupEntry selection = (BackupEntry) ((IStructuredSelection) BackupRestorePropertyPage.this.backupViewer
						.getSelection()).getFirstElement();
				// equals(null) is false, so with nothing selected only the table and details are
				// refreshed.
				if (entry.equals(selection)) {
					updateProgress(selection);
					updateButtons(selection);
				}
			}
		});
	}

	/**
	 * Update the backup table due to a backup event.
	 * 
	 * @param entry BackupEntry to update.
	 * @param isDelete Whether the entry should be removed.
	 */
	private void updateTable(BackupEntry entry, boolean isDelete) {
		// The list is a CopyOnWriteArrayList, so removing inside this for-each does not throw; the
		// loop walks a snapshot. Only the first entry equal to the event's entry is removed.
		if (isDelete) {
			for (BackupEntry backupEntry : this.backupEntries) {
				if (entry.equals(backupEntry)) {
					this.backupEntries.remove(backupEntry);
					break;
				}
			}
			
		} else {
			
			// i ends at the index of the matching entry, or at size() when none matches, so an
			// unknown entry is appended. With 3 entries and no match, i is 3 and the entry is
			// added; with a match at index 1, i stays 1.
			int i = 0;
			for (BackupEntry backupEntry : this.backupEntries) {
				if (entry.equals(backupEntry)) {
					// The event's instance replaces the equal cached one, so the viewer shows the
					// newer state.
					this.backupEntries.set(i, entry);
					break;
				}
				i++;
			}
			if (i == this.backupEntries.size()) {
				this.backupEntries.add(entry);
			}
		}
		this.backupViewer.refresh();
		if (this.backupEntries.isEmpty()) {
			clearDetails();
		} else {
			BackupEntry currentSelection = (BackupEntry) ((IStructuredSelection) this.backupViewer.getSelection())
					.getFirstElement();
			// When the selected entry is gone, such as after a delete, the first row is selected
			// and the first cached entry is shown.
			if (currentSelection == null) {
				this.backupViewer.getTable().setSelection(0);
				updateDetails(this.backupEntries.get(0));
			} else {
				updateDetails(currentSelection);
			}
		}
		// Visibility and text of the details labels may have changed, so the group is laid out
		// again.
		this.backupDetailsGroup.layout();
	}

	/**
	 * Configure the columns for the backup table viewer.
	 * 
	 * @param viewer TableViewer to configure.
	 */
	private void setupColumns(TableViewer viewer) {
		// clps, titles, widths and sorters are parallel arrays indexed by column; they must keep
		// the same length and order. Each sorter wraps the same label provider that its column
		// displays.
		ColumnLabelProvider[] clps = {
				new DestinationServerLabelProvider(),
				new BackupTypeLabelProvider(),
				new ScheduleEnabaledLabelProvider(),
				new ScheduledDaysLabelProvider(),
				new ScheduledTimeLabelProvider(),
				new CurrentStatusLabelProvider()
		};
		
		String[] titles = {
				Messages.backupDestinationServerLabel,
				Messages.backupTypeLabel,
				Messages.backupScheduleEnabledLabel,
				Messages.backupScheduledDaysLabel,
				Messages.backupScheduledTimeLabel,
				Messages.backupCurrentStatusLabel
		};
		int[] widths = {
				120,
				120,
				120,
				150,
				120,
				120
		};
		AbstractInvertableViewerSorter[] sorters = {
				new GenericHostnameSorter(clps[0]),
				new GenericTextSorter(clps[1]),
				new GenericTextSorter(clps[2]),
				new GenericTextSorter(clps[3]),
				new GenericTextSorter(clps[4]),
				new GenericTextSorter(clps[5])
		};

		// Create columns, headers, and column sort listeners
		for (int i = 0; i < clps.length; i++) {
			ColumnLabelProvider columnLabelProvider = clps[i];
			String title = titles[i];
			TableViewerColumn tvc = new TableViewerColumn(viewer, SWT.LEFT);
			tvc.setLabelProvider(columnLabelProvider);
			tvc.getColumn().setText(title);
			tvc.getColumn().setWidth(widths[i]);
			TableSortSelectionListener tssl = new TableSortSelectionListener(viewer, tvc.getColumn(), sorters[i],
					SWT.DOWN, false);
			// Only the destination column is chosen as the initial sort column.
			if (i == 0) {
				tssl.chooseColumnForSorting();
			}
		}
	}

	/**
	 * Create the contents under the Details group.
	 * 
	 * @param parent The parent Group.
	 */
	private void createDetailsContents(Composite parent) {
		// No Backups Message
		this.noBackupsMessage = new Label(parent, SWT.READ_ONLY);
		GridData noBackupsData = new GridData(SWT.CENTER, SWT.CENTER, false, false);
		// Spans all four columns of the details grid, which holds two label and value pairs per
		// row.
		noBackupsData.horizontalSpan = 4;
		this.noBackupsMessage.setLayoutData(noBackupsData);
		this.noBackupsMessage.setText(Messages.backupNoBackupMessage);
		// Header labels are shown only when entries exist; the value labels stay visible and hold
		// empty text.
		this.noBackupsMessage.setVisible(this.backupEntries.isEmpty());
		// Destination
		this.destinationLabel = new Label(parent, SWT.READ_ONLY);
		this.destinationLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		this.destinationLabel.setFont(headerFont);
		this.destinationLabel.setText(Messages.backupDestinationServerLabel + COLON);
		this.destinationLabel.setVisible(! this.backupEntries.isEmpty());
		this.destination = new Label(parent, SWT.READ_ONLY);
		this.destination.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, false));
		// Type
		this.mountTypeLabel = new Label(parent, SWT.READ_ONLY);
		this.mountTypeLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		this.mountTypeLabel.setFont(headerFont);
		this.mountTypeLabel.setText(Messages.backupServerTypeLabel + COLON);
		this.mountTypeLabel.setVisible(! this.backupEntries.isEmpty());
		this.mountType = new Label(parent, SWT.READ_ONLY);
		this.mountType.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, false));
		// Backup Type
		this.backupTypeLabel = new Label(parent, SWT.READ_ONLY);
		this.backupTypeLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		this.backupTypeLabel.setFont(headerFont);
		this.backupTypeLabel.setText(Messages.backupTypeLabel + COLON);
		this.backupTypeLabel.setVisible(! this.backupEntries.isEmpty());
		this.backupType = new Label(parent, SWT.READ_ONLY);
		this.backupType.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, false));
		// Schedule Enabled
		this.scheduleEnabledLabel = new Label(parent, SWT.READ_ONLY);
		this.scheduleEnabledLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		this.scheduleEnabledLabel.setFont(headerFont);
		this.scheduleEnabledLabel.setText(Messages.backupScheduleEnabledLabel + COLON);
		this.scheduleEnabledLabel.setVisible(! this.backupEntries.isEmpty());		
		this.scheduleEnabled = new Label(parent, SWT.READ_ONLY);
		this.scheduleEnabled.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, false));
		// Scheduled Days
		this.scheduledDaysLabel = new Label(parent, SWT.READ_ONLY);
		this.scheduledDaysLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		this.scheduledDaysLabel.setFont(headerFont);
		this.scheduledDaysLabel.setText(Messages.backupScheduledDaysLabel + COLON);
		this.scheduledDaysLabel.setVisible(! this.backupEntries.isEmpty());
		this.scheduledDays = new Label(parent, SWT.READ_ONLY);
		this.scheduledDays.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, false));
		// Scheduled Time
		this.scheduledTimeLabel = new Label(parent, SWT.READ_ONLY);
		this.scheduledTimeLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		this.scheduledTimeLabel.setFont(headerFont);
		this.scheduledTimeLabel.setText(Messages.backupScheduledTimeLabel + COLON);
		this.scheduledTimeLabel.setVisible(! this.backupEntries.isEmpty());
		this.scheduledTime = new Label(parent, SWT.READ_ONLY);
		this.scheduledTime.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, false));
		// Start Time
		this.startTimeLabel = new Label(parent, SWT.READ_ONLY);
		this.startTimeLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		this.startTimeLabel.setFont(headerFont);
		this.startTimeLabel.setText(Messages.backupStartTimeLabel + COLON);
		this.startTimeLabel.setVisible(! this.backupEntries.isEmpty());
		this.startTime = new Label(parent, SWT.READ_ONLY);
		this.startTime.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, false));
		// End Time
		this.endTimeLabel = new Label(parent, SWT.READ_ONLY);
		this.endTimeLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		this.endTimeLabel.setFont(headerFont);
		this.endTimeLabel.setText(Messages.backupEndTimeLabel + COLON);
		this.endTimeLabel.setVisible(! this.backupEntries.isEmpty());
		this.endTime = new Label(parent, SWT.READ_ONLY);
		this.endTime.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, false));
		// Current Status
		this.currentStatusLabel = new Label(parent, SWT.READ_ONLY);
		this.currentStatusLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		this.currentStatusLabel.setFont(headerFont);
		this.currentStatusLabel.setText(Messages.backupCurrentStatusLabel + COLON);
		this.currentStatusLabel.setVisible(! this.backupEntries.isEmpty());
		this.currentStatus = new Label(parent, SWT.READ_ONLY);
		this.currentStatus.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, false));
		// Last Result
		this.lastResultLabel = new Label(parent, SWT.READ_ONLY);
		this.lastResultLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		this.lastResultLabel.setFont(headerFont);
		this.lastResultLabel.setText(Messages.backupLastResultLabel + COLON);
		this.lastResultLabel.setVisible(! this.backupEntries.isEmpty());
		this.lastResult = new Label(parent, SWT.READ_ONLY);
		this.lastResult.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, false));
	}

	/**
	 * Create the contents under the Progress group.
	 * 
	 * @param parent The parent Group.
	 */
	private void createProgressContents(Composite parent) {
		this.backupDescription = new Label(parent, SWT.READ_ONLY);
		GridData descriptionData = new GridData(SWT.CENTER, SWT.CENTER, false, true);
		// The description spans five rows of the one-column progress grid.
		descriptionData.verticalSpan = 5;
		this.backupDescription.setLayoutData(descriptionData);

		Composite percentagesGroup = new Composite(parent, SWT.NONE);
		GridLayout perGroupLayout = new GridLayout(2, false);
		perGroupLayout.marginHeight = 0;
		perGroupLayout.marginWidth = 0;
		percentagesGroup.setLayout(perGroupLayout);
		percentagesGroup.setLayoutData(new GridData(SWT.CENTER, SWT.TOP, true, true));
		
		// Config
		this.configPercentageLabel = new Label(percentagesGroup, SWT.READ_ONLY);
		this.configPercentageLabel.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		this.configPercentageLabel.setFont(headerFont);
		this.configPercentageLabel.setText(Messages.backupConfigPercentLabel + COLON);
		this.configPercentage = new Label(percentagesGroup, SWT.READ_ONLY);
		this.configPercentage.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER,true, false));
		// Repo
		this.repoPercentageLabel = new Label(percentagesGroup, SWT.READ_ONLY);
		this.repoPercentageLabel.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		this.repoPercentageLabel.setFont(headerFont);
		this.repoPercentageLabel.setText(Messages.backupRepoPercentLabel + COLON);
		this.repoPercentage = new Label(percentagesGroup, SWT.READ_ONLY);
		this.repoPercentage.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, false));

		// The viewer must already be created and selected, because the progress text is taken from
		// the current selection.
		BackupEntry selection = (BackupEntry) ((IStructuredSelection) this.backupViewer.getSelection()).getFirstElement();
		updateProgress(selection);
	}

	/**
	 * Add the action buttons to the dialog.
	 * 
	 * @param parent Composite to add the buttons to.
	 */
	private void addButtons(Composite parent) {
		Composite buttonComposite = new Composite(parent, SWT.NONE);
		GridLayout buttonLayout = new GridLayout(3, false);
		buttonLayout.marginHeight = 0;
		buttonLayout.marginWidth = 0;
		buttonComposite.setLayout(buttonLayout);
		buttonComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		
		Composite buttonCompositeLeft = new Composite(buttonComposite, SWT.NONE);
		GridLayout buttonLeftLayout = new GridLayout(4, false);
		buttonLeftLayout.marginHeight = 0;
		buttonLeftLayout.marginWidth = 0;
		buttonCompositeLeft.setLayout(buttonLeftLayout);
		buttonCompositeLeft.setLayoutData(new GridData(SWT.BEGINNING, SWT.FILL, true, false));
		
		Composite buttonCompositeRight = new Composite(buttonComposite, SWT.NONE);
		GridLayout buttonRightLayout = new GridLayout(2, false);
		buttonRightLayout.marginHeight = 0;
		buttonRightLayout.marginWidth = 0;
		buttonCompositeRight.setLayout(buttonRightLayout);
		buttonCompositeRight.setLayoutData(new GridData(GridData.END, SWT.FILL, true, false));
		
		this.addButton = new Button(buttonCompositeLeft, SWT.PUSH);
		this.addButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		this.addButton.setText(Messages.backupAddButtonLabel);
		this.addButton.addSelectionListener(new ButtonSelectionListener(ButtonAction.ADD));
		
		this.editButton = new Button(buttonCompositeLeft, SWT.PUSH);
		this.editButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		this.editButton.setText(Messages.backupEditButtonLabel);
		this.editButton.addSelectionListener(new ButtonSelectionListener(ButtonAction.EDIT));
		
		this.removeButton = new Button(buttonCompositeLeft, SWT.PUSH);
		this.removeButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		this.removeButton.setText(Messages.backupRemoveButtonLabel);
		this.removeButton.addSelectionListener(new ButtonSelectionListener(ButtonAction.REMOVE));

		this.passwordButton = new Button(buttonCompositeLeft, SWT.PUSH);
		this.passwordButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		this.passwordButton.setText(Messages.backupPasswordButtonLabel);
		this.passwordButton.addSelectionListener(new ButtonSelectionListener(ButtonAction.PASSWORD));
		
		this.startStopButton = new Button(buttonCompositeRight, SWT.PUSH);
		this.startStopButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		this.startStopButton.setText(Messages.backupStartButtonLabel);
		this.startStopButton.addSelectionListener(new ButtonSelectionListener(ButtonAction.BACKUP));

		this.restoreButton = new Button(buttonCompositeRight, SWT.PUSH);
		this.restoreButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		this.restoreButton.setText(Messages.backupRestoreButtonLabel);
		this.restoreButton.addSelectionListener(new ButtonSelectionListener(ButtonAction.RESTORE));
		
		BackupEntry currentSelection = (BackupEntry) ((IStructuredSelection) this.backupViewer.getSelection())
				.getFirstElement();
		updateButtons(currentSelection);
	}

	/**
	 * Update the buttons based on the current selection in the table.
	 * 
	 * @param selection Currently selected BackupEntry - if any.
	 */
	private void updateButtons(BackupEntry selection) {
		// With nothing selected, Restore stays enabled because the restore wizard works from the
		// whole list.
		if (selection == null) {
			this.editButton.setEnabled(false);
			this.removeButton.setEnabled(false);
			this.startStopButton.setEnabled(false);
			this.restoreButton.setEnabled(true);
		} else {
			JobState state = selection.getJobState();
			// Edit, Remove and Restore are blocked while the selected job is running or queued.
			this.editButton.setEnabled(! state.isRunning() && ! state.isQueued());
			this.removeButton.setEnabled(! state.isRunning() && ! state.isQueued());
			this.startStopButton.setEnabled(! this.backupEntries.isEmpty());
			// This text is read again by performStartStop to choose between starting and stopping,
			// so it must stay in step with the job state.
			this.startStopButton.setText(state.isRunning() || state.isQueued()
					? Messages.backupStopButtonLabel
					: Messages.backupStartButtonLabel);
			this.restoreButton.setEnabled(! state.isRunning() && ! state.isQueued());
		}
	}
	/**
	 * Open the Backup Wizard to create a new Backup configuration.
	 */
  private void addBackup() {
    // Creating a backup requires a backup password; without one a warning is shown and nothing
    // opens.
    if (! isBackupPasswordSet()) {
      return;
    }
    CreateBackupWizard createBackupWizard = new CreateBackupWizard();
    WizardDialog dialog = new WizardDialog(getShell(),
        createBackupWizard);
    dialog.create();
    dialog.addPageChangedListener(createBackupWizard);
    dialog.addPageChangingListener(createBackupWizard);
    dialog.open();
    // The list is not changed here; in this class, new entries are appended only by updateTable.
    this.backupViewer.refresh();
  }

  /**
	 * Open the Backup Wizard to edit an existing Backup configuration.
	 * 
	 * @param backupEntry The configuration to edit.
	 */
	private void editBackup(BackupEntry backupEntry) {
	  // Editing requires a backup password, just like creating one.
	  if (! isBackupPasswordSet()) {
	    return;
	  }
		CreateBackupWizard createBackupWizard = new CreateBackupWizard(backupEntry);
		WizardDialog dialog = new WizardDialog(getShell(),
				createBackupWizard);
		dialog.create();
		dialog.addPageChangedListener(createBackupWizard);
		dialog.addPageChangingListener(createBackupWizard);
		dialog.open();
		this.backupViewer.refresh();
		updateDetails(backupEntry);
	}

	/**
	 * Checks if a backup password has been set.
	 * If it is not set, display a warning popup
	 * 
	 * @return TRUE if the password has been set
	 */
	private boolean isBackupPasswordSet() {
	  BackupProperties properties = backupService.getBackupProperties();
	  // Missing properties count as no password set.
	  if (properties != null && properties.isPasswordSet()) {
	    return true;
	  }
	  MessageDialog.openWarning(
	      PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
	      Messages.backupPasswordNotSetTitle,
	      Messages.backupPasswordNotSetMessage);
	  return false;
	}

	/**
	 * Open the dialog to change the backup password.
	 */
	private void changeBackupPassword() {
	  ChangeBackupPasswordDialog dialog = new ChangeBackupPasswordDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
	  dialog.open();
	}
	
	/**
	 * Run or stop the backup job for the given BackupEntry.
	 * 
	 * @param entry The BackupEntry to run or stop.
	 */
	private void performStartStop(BackupEntry entry) {
		IDeviceDiscoveryService discoveryService = PlatformUI.getWorkbench()
				.getService(IDeviceDiscoveryService.class);
		// Start or stop is decided from the button text that updateButtons sets, so the start and
		// stop labels must differ and the text must match the selected entry's state.
		if (this.startStopButton.getText().equals(Messages.backupStartButtonLabel)) {
			// The buttons are disabled at once rather than waiting for a later update of the job
			// state; stopping leaves them to that later update.
			discoveryService.startDeviceDiscovery(entry);
			this.editButton.setEnabled(false);
			this.removeButton.setEnabled(false);
			this.restoreButton.setEnabled(false);
		} else {
			discoveryService.stopDeviceDiscovery(entry);
		}
	}

	/**
	 * Confirm the user wishes to remove the given BackupEntry configuration.
	 * 
	 * @param entry BackupEntry to remove configuration and data for.
	 */
	private void removeBackup(BackupEntry entry) {
		// The entry is deleted from the service and from the cache only when the user confirms.
		if (MessageDialog.openQuestion(Display.getDefault().getActiveShell(), Messages.confirmationDialogTitle,
				Messages.backupRemoveMessage)) {
			this.backupService.deleteBackup(entry);
			this.backupEntries.remove(entry);
		}
	}

	/**
	 * Start the Restore wizard with the list of known backups.
	 */
	private void restoreFrom() {
		RestoreWizard restoreWizard = new RestoreWizard(backupEntries);
		WizardDialog dialog = new WizardDialog(getShell(),
				restoreWizard);
		dialog.create();
		dialog.addPageChangingListener(restoreWizard);
		dialog.addPageChangedListener(restoreWizard);
		dialog.open();
	}

	/**
	 * Update the details of the given BackupEntry.
	 * 
	 * @param backupEntry BackupEntry that contains details to present.
	 */
	private void updateDetails(BackupEntry backupEntry) {
		// The entry must be non-null with a remote resource. Header labels are shown only while
		// the list is non-empty.
		this.noBackupsMessage.setVisible(false);
		this.destination.setText(backupEntry.getRemoteResource().getServer());
		this.destinationLabel.setVisible(! this.backupEntries.isEmpty());
		this.backupType.setText(BackupRestoreUtilities.convertBackupTypeToText(backupEntry.getBackupType()));
		this.backupTypeLabel.setVisible(! this.backupEntries.isEmpty());
		this.mountType.setText(backupEntry.getRemoteResource().getType());
		this.mountTypeLabel.setVisible(! this.backupEntries.isEmpty());
		this.scheduleEnabled.setText(BackupRestoreUtilities.convertEnabledToString(backupEntry.isEnabled()));
		this.scheduleEnabledLabel.setVisible(! this.backupEntries.isEmpty());
		// The cron expression is parsed separately for the days and for the time.
		this.scheduledDays.setText(BackupRestoreUtilities.getDaysString(new CronSchedule(backupEntry.getCron())));
		this.scheduledDaysLabel.setVisible(! this.backupEntries.isEmpty());
		this.scheduledTime.setText(BackupRestoreUtilities.getTimeString(new CronSchedule(backupEntry.getCron())));
		this.scheduledTimeLabel.setVisible(! this.backupEntries.isEmpty());
		this.startTime.setText(BackupRestoreUtilities.convertCalendarToTime(backupEntry.getStartTime()));
		this.startTimeLabel.setVisible(! this.backupEntries.isEmpty());
		this.endTime.setText(BackupRestoreUtilities.convertCalendarToTime(backupEntry.getEndTime()));
		this.endTimeLabel.setVisible(! this.backupEntries.isEmpty());
		this.currentStatus.setText(BackupRestoreUtilities.convertJobStateToString(backupEntry.getJobState()));
		this.currentStatusLabel.setVisible(! this.backupEntries.isEmpty());
		this.lastResult.setText(BackupRestoreUtilities.convertLastResultToString(backupEntry.getLastResultInt()));
		this.lastResultLabel.setVisible(! this.backupEntries.isEmpty());
	}

	/**
	 * Clear the details labels when no backup configuration is selected.
	 */
	private void clearDetails() {
		// The value texts are blanked, but the header labels stay visible as long as the list
		// still holds entries.
		this.noBackupsMessage.setVisible(true);
		this.destination.setText(BLANK);
		this.destinationLabel.setVisible(! this.backupEntries.isEmpty());
		this.backupType.setText(BLANK);
		this.backupTypeLabel.setVisible(! this.backupEntries.isEmpty());
		this.mountType.setText(BLANK);
		this.mountTypeLabel.setVisible(! this.backupEntries.isEmpty());
		this.scheduleEnabled.setText(BLANK);
		this.scheduleEnabledLabel.setVisible(! this.backupEntries.isEmpty());
		this.scheduledDays.setText(BLANK);
		this.scheduledDaysLabel.setVisible(! this.backupEntries.isEmpty());
		this.scheduledTime.setText(BLANK);
		this.scheduledTimeLabel.setVisible(! this.backupEntries.isEmpty());
		this.startTime.setText(BLANK);
		this.startTimeLabel.setVisible(! this.backupEntries.isEmpty());
		this.endTime.setText(BLANK);
		this.endTimeLabel.setVisible(! this.backupEntries.isEmpty());
		this.currentStatus.setText(BLANK);
		this.currentStatusLabel.setVisible(! this.backupEntries.isEmpty());
		this.lastResult.setText(BLANK);
		this.lastResultLabel.setVisible(! this.backupEntries.isEmpty());
	}

	/**
	 * Update the progress of the current backup run.
	 * 
	 * @param selection The currently selected BackupEntry - if any.
	 */
	private void updateProgress(BackupEntry selection) {
		if (selection == null) {
			this.backupDescription.setText(Messages.backupNotSelected);
			this.configPercentage.setText(Messages.backupNotSelected);
			this.repoPercentage.setText(Messages.backupNotSelected);
		} else if (selection.getJobState().isRunning()) {
			RemoteResourceConfig config = selection.getRemoteResource();
			// The path is built as "//server/share/dir". For server "nas1", share "backups" and
			// directory "isxc" it is "//nas1/backups/isxc"; a share of "/backups" gives the same
			// result, and a null or empty directory adds nothing.
			String path = WHACK_WHACK + config.getServer();
			if (config instanceof SmbRemoteResourceConfig) {
				SmbRemoteResourceConfig smbConfig = (SmbRemoteResourceConfig) config;
				// The share must be non-empty, or charAt(0) throws
				// StringIndexOutOfBoundsException.
				path += (smbConfig.getShare().charAt(0) == '/' ? BLANK : WHACK) + smbConfig.getShare();
				String dir = smbConfig.getDirectory();
				path += dir != null && !dir.isEmpty() ? WHACK + dir : BLANK;
				this.backupDescription.setText(Messages.backupInProgressDescription + COLON + path);
			} else if (config instanceof NfsRemoteResourceConfig) {
				NfsRemoteResourceConfig nfsConfig = (NfsRemoteResourceConfig) config;
				path += (nfsConfig.getShare().charAt(0) == '/' ? BLANK : WHACK) + nfsConfig.getShare();
				String dir = nfsConfig.getDirectory();
				path += dir != null && !dir.isEmpty() ? WHACK + dir : BLANK;
				this.backupDescription.setText(Messages.backupInProgressDescription + COLON + path);
			}
			// For a resource type other than SMB or NFS, the description keeps its previous text,
			// but the percentages are still updated.
			updateProgressLabel(selection.getConfigPercent(), this.configPercentage);
			updateProgressLabel(selection.getReposPercent(), this.repoPercentage);
		} else {
			String state;
			switch (selection.getJobState()) {
				// A cancelled backup is shown as idle when not running.
				case CANCELLED:
					state = Messages.backupStateIdle;
					break;
				default:
					state = BackupRestoreUtilities.convertJobStateToString(selection.getJobState());
					break;
			}
			// The state name is lowercased with the default locale before it is placed into the
			// message.
			this.backupDescription.setText(MessageFormat.format(Messages.backupDescription, state.toLowerCase()));
			this.configPercentage.setText(Messages.backupPercentIdle);
			this.repoPercentage.setText(Messages.backupPercentIdle);
		}
		// Label texts change width, so the group is laid out again.
		this.backupProgressGroup.layout();
	}

	/**
	 * Updates the label for the given percentage to the given label.
	 * 
	 * @param percent Value to update label with.
	 * @param label Label to update with given percent.
	 */
	private void updateProgressLabel(float percent, Label label) {
		// 0 shows "starting", exactly 100 shows "complete", any other positive value is formatted,
		// and a negative value shows idle. For example, 42.567 formats as "42.57".
		if (percent == 0) {
			label.setText(Messages.backupPercentIsStarting);
		} else if (percent == 100) {
			label.setText(Messages.backupPercentComplete);
		} else if (percent > 0) {
			String progress = MessageFormat.format(Messages.backupPercentInProgress, this.numberFormat.format(percent));
			label.setText(progress);
		} else {
			label.setText(Messages.backupPercentIdle);
		}
		// The label is redrawn so the new text shows without waiting for a layout.
		label.redraw();
	}

	/** Used to dispatch button selection to the appropriate method. */
	private enum ButtonAction {
		ADD, EDIT, REMOVE, BACKUP, RESTORE, PASSWORD;
	}

	/** Routes enum action to the appropriate command. */
	private class ButtonSelectionListener implements SelectionListener {
		private ButtonAction action;
		
		public ButtonSelectionListener(ButtonAction action) {
			this.action = action;
		}
		@Override
		public void widgetDefaultSelected(SelectionEvent e) {
			// Not Used
		}

		@Override
		public void widgetSelected(SelectionEvent e) {
			// The selection may be null. Only EDIT, REMOVE and BACKUP use it, and their buttons
			// are disabled when nothing is selected.
			BackupEntry selection = (BackupEntry) ((IStructuredSelection) BackupRestorePropertyPage.this.backupViewer
					.getSelection()).getFirstElement();
			switch (this.action) {
				case ADD:
					addBackup();
					break;
				case EDIT:
					editBackup(selection);
					break;
				case REMOVE:
					removeBackup(selection);
					break;
				case BACKUP:
					performStartStop(selection);
					break;
				case RESTORE:
					restoreFrom();
					break;
				case PASSWORD:
					changeBackupPassword();
					break;
			}
		}
	}

	@Override
	public void dispose() {
		// Unsubscribe first so no event reaches the page after its widgets and font are gone.
		EventChannel.getInstance().unsubscribe(this);
		// The font was created in createContents and is owned by this page.
		this.headerFont.dispose();
		super.dispose();
	}
}
