/*
 * Shows and edits the polling settings for a NetBotz server: the data collection interval, the
 * monitoring interval and the REST camera poll rate. loadValues picks the entries for the root
 * device group, or builds new ones, before createContents builds three groups of spinners from
 * them. Spinner modify listeners record zero-interval errors in a shared ObservableErrorList,
 * whose observer callback update disables Apply and marks the page invalid. The Start and Stop
 * buttons pass cloned entries to the discovery service, and scheduler events from the EventChannel
 * refresh the status labels. applySettings saves only the values that changed.
 */
package com.obmenix.isxc.settings.propertyPages.server;

import com.obmenix.isxc.device.model.device.IDeviceDiscoveryService;
import com.obmenix.isxc.device.model.group.IDeviceGroupService;
import com.obmenix.isxc.settings.Messages;
import com.obmenix.isxc.settings.model.device.IDeviceSettingsService;
import com.obmenix.isxc.widgetutils.ObservableErrorList;
import com.obmenix.varlib.model.devices.DeviceGroup;
import com.netbotz.event.EventChannel;
import com.netbotz.event.EventChannelListener;
import com.netbotz.job.JobState;
import com.netbotz.model.common.SchedulerEvent;
import com.netbotz.model.datacollection.DataCollectionEntry;
import com.netbotz.model.datacollection.DataCollectionEvent;
import com.netbotz.model.monitor.MonitorEntry;
import com.netbotz.model.monitor.MonitorEvent;

import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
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
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PropertyPage;
import org.eclipse.ui.progress.IProgressService;

public class NetBotzPollingPropertyPage extends PropertyPage implements IWorkbenchPropertyPage, Observer,
		EventChannelListener {
	/**
	 * Holds the current validation errors keyed by the ZERO_ERROR_* constants, so each interval
	 * field can add or clear only its own error; this page observes it through update.
	 */
	private final ObservableErrorList errorList = new ObservableErrorList();
	private static final String ZERO_ERROR_COLLECT = "zeroErrorCollect";
	private static final String ZERO_ERROR_MON = "zeroErrorMon";
	private static final String ZERO_ERROR_REST = "zeroErrorRest";

	private Spinner collectHourSpinner;
	private Spinner collectMinuteSpinner;
	private Button runDataCollectButton;
	private Label dataCollectStatus;
	/**
	 * Set from the loaded job state and by the Start and Stop handlers; the state events from the
	 * channel change only the button and label.
	 */
	private boolean isCollectRunning;

	private Spinner monitorHourSpinner;
	private Spinner monitorMinuteSpinner;
	private Button runMonitorJobButton;
	private Label monitorJobStatus;
	private boolean isMonitorRunning;

	private Spinner restCameraMinuteSpinner;

	private DataCollectionEntry rootDataEntry;
	private MonitorEntry rootMonitorEntry;
	/**
	 * Kept in the stored unit; the REST minute spinner shows this value divided by 60, so 300
	 * shows as 5.
	 */
	private int restCameraPollRate;

	/**
	 * When true the data entry was built locally in loadValues, so applySettings saves it even if
	 * its interval is unchanged.
	 */
	private boolean isNewData = false;
	private boolean isNewMon = false;
	private final boolean isNewRest = false;

	@Override
	protected Control createContents(Composite parent) {
		// Registers the context help id on the parent before any child is built.
		PlatformUI.getWorkbench().getHelpSystem()
				.setHelp(parent, "com.obmenix.isxc.settings.NetBotzPollingPropertyPageContextId");
		errorList.addObserver(this);
		// Must run before any widget is built, because the spinners and button labels read
		// rootDataEntry, rootMonitorEntry, restCameraPollRate and the running flags.
		loadValues();

		FontData[] fd = parent.getFont().getFontData();
		float size = fd[0].height;
		// Bold header font built from the parent's first FontData entry; it is an OS resource the
		// page creates itself, so it is freed when comp is disposed.
		final Font headerFont = new Font(Display.getCurrent(), fd[0].getName(), Float.valueOf(size).intValue(),
				SWT.BOLD);

		Composite comp = new Composite(parent, SWT.FILL);
		comp.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				headerFont.dispose();
			}
		});
		comp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true));
		comp.setLayout(new GridLayout(1, false));

		// Data Collect group
		Group dataCollectGroup = new Group(comp, SWT.FILL);
		dataCollectGroup.setLayout(new GridLayout(2, false));
		GridData dataCollectData = new GridData(SWT.BEGINNING, SWT.FILL, true, false);
		dataCollectData.widthHint = 400;
		dataCollectGroup.setLayoutData(dataCollectData);
		dataCollectGroup.setText(Messages.dataCollectGroupTitle);

		// Polling Status
		dataCollectStatus = new Label(dataCollectGroup, SWT.WRAP | SWT.SHADOW_OUT);
		GridData dataStatusData = new GridData(SWT.END, SWT.CENTER, true, false);
		dataStatusData.horizontalSpan = 2;
		dataCollectStatus.setLayoutData(dataStatusData);
		dataCollectStatus.setFont(headerFont);
		dataCollectStatus.setText(Messages.pollingStatusLabel
				+ ": "
				+ (isCollectRunning ? Messages.statusRunning
						: Messages.statusIdle));

		// Data Collect Description
		Label dataCollectDescription = new Label(dataCollectGroup, SWT.WRAP);
		GridData datDescData = new GridData(SWT.CENTER, SWT.CENTER, true, false);
		datDescData.horizontalSpan = 2;
		dataCollectDescription.setLayoutData(datDescData);
		dataCollectDescription.setText(Messages.dataCollectDescription);

		// Data Collect Poll Rate
		Label collectPollRateLabel = new Label(dataCollectGroup, SWT.NONE);
		collectPollRateLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		collectPollRateLabel.setText(Messages.pollingPollRateLabel + ':');

		Composite dataCollectRateComp = new Composite(dataCollectGroup, SWT.NONE);
		dataCollectRateComp.setLayout(new GridLayout(4, false));
		dataCollectRateComp.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));

		Label collectHourLabel = new Label(dataCollectRateComp, SWT.NONE);
		collectHourLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, false));
		collectHourLabel.setText(Messages.pollingHourLabel);

		collectHourSpinner = new Spinner(dataCollectRateComp, SWT.BORDER | SWT.WRAP);
		collectHourSpinner.setMaximum(23);
		// Intervals are whole minutes split into hours and minutes, so a stored 90 shows as 1 hour
		// and 30 minutes.
		collectHourSpinner.setSelection(rootDataEntry.getInterval() / 60);
		collectHourSpinner.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Recomputes the total in minutes from both spinners, so 0 hours and 0 minutes
				// adds the collect error, and any nonzero total clears it whichever spinner
				// changed.
				if (collectHourSpinner.getSelection() * 60 + collectMinuteSpinner.getSelection() == 0) {
					errorList.addError(ZERO_ERROR_COLLECT, Messages.pollingPoleRateZeroError);
				} else {
					errorList.removeError(ZERO_ERROR_COLLECT);
				}
			}
		});

		Label collectMinuteLabel = new Label(dataCollectRateComp, SWT.NONE);
		collectMinuteLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, false));
		collectMinuteLabel.setText(Messages.pollingMinuteLabel);

		collectMinuteSpinner = new Spinner(dataCollectRateComp, SWT.BORDER | SWT.WRAP);
		collectMinuteSpinner.setMaximum(59);
		collectMinuteSpinner.setSelection(rootDataEntry.getInterval() % 60);
		collectMinuteSpinner.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Same check as the hour spinner, so either spinner reaching a zero total flags
				// the error under the same key.
				if (collectHourSpinner.getSelection() * 60 + collectMinuteSpinner.getSelection() == 0) {
					errorList.addError(ZERO_ERROR_COLLECT, Messages.pollingPoleRateZeroError);
				} else {
					errorList.removeError(ZERO_ERROR_COLLECT);
				}
			}
		});

		// Run Data Collection Button
		runDataCollectButton = new Button(dataCollectGroup, SWT.PUSH);
		GridData dataButtonData = new GridData(SWT.END, SWT.CENTER, true, false);
		dataButtonData.horizontalSpan = 2;
		runDataCollectButton.setLayoutData(dataButtonData);
		runDataCollectButton.setText(isCollectRunning ? Messages.stopButtonLabel : Messages.startButtonLabel);
		runDataCollectButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				// Not called
			}

			public void widgetSelected(SelectionEvent e) {
				// The button's current label chooses the action: "start" starts the job, and any
				// other label, the stop label, stops it.
				runDataCollect(runDataCollectButton.getText().equals(Messages.startButtonLabel));
			}
		});

		// Monitoring Group
		Group monitorGroup = new Group(comp, SWT.FILL);
		monitorGroup.setLayout(new GridLayout(2, false));
		GridData monitorData = new GridData(SWT.BEGINNING, SWT.FILL, true, false);
		monitorData.widthHint = 400;
		monitorGroup.setLayoutData(monitorData);
		monitorGroup.setText(Messages.monitoringGroupTitle);

		// Monitoring Status
		monitorJobStatus = new Label(monitorGroup, SWT.WRAP | SWT.SHADOW_OUT);
		GridData monitorStatusData = new GridData(SWT.END, SWT.CENTER, true, false);
		monitorStatusData.horizontalSpan = 2;
		monitorJobStatus.setLayoutData(monitorStatusData);
		monitorJobStatus.setFont(headerFont);
		monitorJobStatus.setText(Messages.pollingStatusLabel
				+ ": "
				+ (isMonitorRunning ? Messages.statusRunning
						: Messages.statusIdle));

		// Monitor Description
		Label monitoringDescription = new Label(monitorGroup, SWT.WRAP);
		GridData monDescData = new GridData(SWT.CENTER, SWT.CENTER, true, false);
		monDescData.horizontalSpan = 2;
		monitoringDescription.setLayoutData(monDescData);
		monitoringDescription.setText(Messages.monitoringDescription);

		// Monitor Poll Rate
		Label monitorPollRateLabel = new Label(monitorGroup, SWT.NONE);
		monitorPollRateLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		monitorPollRateLabel.setText(Messages.pollingPollRateLabel + ':');

		Composite monitorRateComp = new Composite(monitorGroup, SWT.NONE);
		monitorRateComp.setLayout(new GridLayout(4, false));
		monitorRateComp.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));

		Label monitorHourLabel = new Label(monitorRateComp, SWT.NONE);
		monitorHourLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, false));
		monitorHourLabel.setText(Messages.pollingHourLabel);

		monitorHourSpinner = new Spinner(monitorRateComp, SWT.BORDER | SWT.WRAP);
		monitorHourSpinner.setMaximum(23);
		// Same hour and minute split as the data collection interval; the default interval 10
		// shows as 0 hours and 10 minutes.
		monitorHourSpinner.setSelection(rootMonitorEntry.getInterval() / 60);
		monitorHourSpinner.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// A monitoring total of zero minutes adds ZERO_ERROR_MON, which update turns into
				// an invalid page with Apply disabled.
				if (monitorHourSpinner.getSelection() * 60 + monitorMinuteSpinner.getSelection() == 0) {
					errorList.addError(ZERO_ERROR_MON, Messages.pollingPoleRateZeroError);
				} else {
					errorList.removeError(ZERO_ERROR_MON);
				}
			}
		});

		Label monitorMinuteLabel = new Label(monitorRateComp, SWT.NONE);
		monitorMinuteLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, false));
		monitorMinuteLabel.setText(Messages.pollingMinuteLabel);

		monitorMinuteSpinner = new Spinner(monitorRateComp, SWT.BORDER | SWT.WRAP);
		monitorMinuteSpinner.setMaximum(59);
		monitorMinuteSpinner.setSelection(rootMonitorEntry.getInterval() % 60);
		monitorMinuteSpinner.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				if (monitorHourSpinner.getSelection() * 60 + monitorMinuteSpinner.getSelection() == 0) {
					errorList.addError(ZERO_ERROR_MON, Messages.pollingPoleRateZeroError);
				} else {
					errorList.removeError(ZERO_ERROR_MON);
				}
			}
		});

		// Run Monitor Job Button
		runMonitorJobButton = new Button(monitorGroup, SWT.PUSH);
		GridData monitorButtonData = new GridData(SWT.END, SWT.CENTER, true, false);
		monitorButtonData.horizontalSpan = 2;
		runMonitorJobButton.setLayoutData(monitorButtonData);
		runMonitorJobButton.setText(isMonitorRunning ? Messages.stopButtonLabel : Messages.startButtonLabel);
		runMonitorJobButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				// Not called
			}

			public void widgetSelected(SelectionEvent e) {
				// As for data collection, the label shown at the moment of the click decides
				// whether the monitor job starts or stops.
				runMonitorJob(runMonitorJobButton.getText().equals(Messages.startButtonLabel));
			}
		});

		// REST Cameras Group
		Group restCameraGroup = new Group(comp, SWT.FILL);
		restCameraGroup.setLayout(new GridLayout(2, false));
		GridData restCameraData = new GridData(SWT.BEGINNING, SWT.FILL, true, false);
		restCameraData.widthHint = 400;
		restCameraGroup.setLayoutData(restCameraData);
		restCameraGroup.setText(Messages.restCameraGroupTitle);

		// Rest Camera Description
		Label restCameraDescription = new Label(restCameraGroup, SWT.WRAP);
		GridData restCameraDescData = new GridData(SWT.CENTER, SWT.CENTER, true, false);
		restCameraDescData.horizontalSpan = 2;
		restCameraDescription.setLayoutData(restCameraDescData);
		restCameraDescription.setText(Messages.restCameraDescription);

		// Restful Camera Poll Rate
		Label restCameraPollRateLabel = new Label(restCameraGroup, SWT.NONE);
		restCameraPollRateLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		restCameraPollRateLabel.setText(Messages.pollingPollRateLabel + ':');

		Composite restCameraRateComp = new Composite(restCameraGroup, SWT.NONE);
		restCameraRateComp.setLayout(new GridLayout(4, false));
		restCameraRateComp.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false));

		Label restCameraHourLabel = new Label(restCameraRateComp, SWT.NONE);
		restCameraHourLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, false));
		restCameraHourLabel.setText(Messages.pollingHourLabel);
		// The hour label and spinner stay in the layout but are hidden; invisible SWT controls
		// still take their grid cells, so the minute controls line up with the other groups' four
		// columns.
		restCameraHourLabel.setVisible(false);

		Spinner restCameraHourSpinner = new Spinner(restCameraRateComp, SWT.BORDER | SWT.WRAP);
		restCameraHourSpinner.setVisible(false);

		Label restCameraMinuteLabel = new Label(restCameraRateComp, SWT.NONE);
		restCameraMinuteLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, false));
		restCameraMinuteLabel.setText(Messages.pollingMinuteLabel);

		restCameraMinuteSpinner = new Spinner(restCameraRateComp, SWT.BORDER | SWT.WRAP);
		restCameraMinuteSpinner.setMinimum(1);
		restCameraMinuteSpinner.setMaximum(60);
		// Divides the stored rate by 60 for display; a stored 600 shows as 10.
		restCameraMinuteSpinner.setSelection(restCameraPollRate / 60);
		restCameraMinuteSpinner.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				// Multiplies the minute spinner by 60 to get the stored unit, the same conversion
				// applySettings uses.
				if (restCameraMinuteSpinner.getSelection() * 60 == 0) {
					errorList.addError(ZERO_ERROR_REST, "rest camera zero");
				} else {
					errorList.removeError(ZERO_ERROR_REST);
				}
			}
		});

		// Subscribes after all widgets exist, since the event handlers write to the buttons and
		// status labels; dispose removes the subscription.
		EventChannel.getInstance().subscribe(this);
		return comp;
	}

	private void loadValues() {
		// Reads the collection entries, monitor entries and REST rate from the settings service,
		// then finds each kind's entry for the root device group.
		IDeviceSettingsService settingsService = PlatformUI.getWorkbench().getService(
				IDeviceSettingsService.class);
		final Collection<DataCollectionEntry> dataCollectionEntries = settingsService.getDataCollectionEntries();
		final Collection<MonitorEntry> monitorEntries = settingsService.getMonitorEntries();
		restCameraPollRate = settingsService.getRestCameraPollRate();

		IDeviceGroupService devicesGroupService = PlatformUI.getWorkbench().getService(
				IDeviceGroupService.class);
		Map<String, DeviceGroup> groups = devicesGroupService.getGroups();

		for (DataCollectionEntry dataEntry : dataCollectionEntries) {
			// Looks up each entry's group in the group map and keeps the first entry whose group
			// is the root; later root entries are ignored by the break.
			if (devicesGroupService.isRoot(groups.get(dataEntry.getDeviceGroupId()))) {
				rootDataEntry = dataEntry;
				// Marks the found entry enabled in place on the object the service returned.
				rootDataEntry.setEnabled(true);
				break;
			}
		}

		for (MonitorEntry monitorEntry : monitorEntries) {
			if (devicesGroupService.isRoot(groups.get(monitorEntry.getDeviceGroupId()))) {
				rootMonitorEntry = monitorEntry;
				rootMonitorEntry.setEnabled(true);
				break;
			}
		}

		// No root entry was found, so a new one is built for the root group with interval 10, and
		// isNewData makes the first apply save it.
		if (rootDataEntry == null) {
			isNewData = true;
			rootDataEntry = new DataCollectionEntry();
			rootDataEntry.setDeviceGroupId(devicesGroupService.getRoot().getId());
			rootDataEntry.setInterval(10);
		}

		if (rootMonitorEntry == null) {
			isNewMon = true;
			rootMonitorEntry = new MonitorEntry();
			rootMonitorEntry.setDeviceGroupId(devicesGroupService.getRoot().getId());
			rootMonitorEntry.setInterval(10);
		}

		// Running flags come from the entries' job states; for a freshly built entry they depend
		// on what the new entry reports.
		isCollectRunning = rootDataEntry.getJobState() == JobState.RUNNING;
		isMonitorRunning = rootMonitorEntry.getJobState() == JobState.RUNNING;
	}

	private void runDataCollect(boolean isStart) {
		// Works on a clone so the interval typed in the spinners is sent to the job without
		// changing rootDataEntry, whose interval applySettings compares against.
		DataCollectionEntry dataEntry = rootDataEntry.clone();
		// Hours times 60 plus minutes, for example 2 and 15 give 135.
		dataEntry.setInterval(collectHourSpinner.getSelection() * 60 + collectMinuteSpinner.getSelection());

		IDeviceDiscoveryService discoveryService = PlatformUI.getWorkbench().getService(
				IDeviceDiscoveryService.class);

		// Updates the flag and button label at once, without waiting for a state event from the
		// channel.
		if (isStart) {
			discoveryService.startDeviceDiscovery(dataEntry);
			isCollectRunning = true;
			runDataCollectButton.setText(Messages.stopButtonLabel);
		} else {
			discoveryService.stopDeviceDiscovery(dataEntry);
			isCollectRunning = false;
			runDataCollectButton.setText(Messages.startButtonLabel);
		}
	}

	private void runMonitorJob(boolean isStart) {
		// Clones the root monitor entry for the same reason as runDataCollect, so the job gets the
		// spinner interval while the saved entry stays unchanged.
		MonitorEntry monEntry = rootMonitorEntry.clone();
		monEntry.setInterval(monitorHourSpinner.getSelection() * 60 + monitorMinuteSpinner.getSelection());

		IDeviceDiscoveryService discoveryService = PlatformUI.getWorkbench().getService(
				IDeviceDiscoveryService.class);
		if (isStart) {
			// Both the monitor entry and the data collection entry go through the same discovery
			// service start and stop calls.
			discoveryService.startDeviceDiscovery(monEntry);
			isMonitorRunning = true;
			runMonitorJobButton.setText(Messages.stopButtonLabel);
		} else {
			discoveryService.stopDeviceDiscovery(monEntry);
			isMonitorRunning = false;
			runMonitorJobButton.setText(Messages.startButtonLabel);
		}
	}

	private void handleEventChannel(final DataCollectionEvent event) {
		// Events may arrive off the UI thread, so the widget updates run through syncExec, which
		// blocks the caller until the UI thread has run them.
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				// Only updating for single data entry, which is all displayed form
				if (event.getEntry().getDeviceGroupId().equals(rootDataEntry.getDeviceGroupId())) {
					// Only STATE events change the display, and the button label and status follow
					// the event entry's job state, RUNNING or not.
					if (event.getType() == SchedulerEvent.Type.STATE) {
						runDataCollectButton.setText((event.getEntry().getJobState() == JobState.RUNNING) ? Messages.stopButtonLabel : Messages.startButtonLabel);
						dataCollectStatus.setText(Messages.pollingStatusLabel + ": " + (event.getEntry().getJobState() == JobState.RUNNING ? Messages.statusRunning : Messages.statusIdle));
						// Re-lays out the group because the status text can change width.
						dataCollectStatus.getParent().layout();
					}
				}
			}
		});
	}

	private void handleEventChannel(final MonitorEvent event) {
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				// Only updating for single monitor entry, which is all displayed form
				if (event.getEntry().getDeviceGroupId().equals(rootMonitorEntry.getDeviceGroupId())) {
					if (event.getType() == SchedulerEvent.Type.STATE) {
						runMonitorJobButton.setText((event.getEntry().getJobState() == JobState.RUNNING) ? Messages.stopButtonLabel : Messages.startButtonLabel);
						monitorJobStatus.setText(Messages.pollingStatusLabel + ": " + (event.getEntry().getJobState() == JobState.RUNNING ? Messages.statusRunning : Messages.statusIdle));
						// Lays out the monitor group again so the new status text fits.
						monitorJobStatus.getParent().layout();
					}
				}
			}
		});
	}

	@Override
	protected void performApply() {
		// Apply saves the same way as OK but leaves the page open.
		applySettings();
	}

	@Override
	public boolean performOk() {
		// Returns the result of applySettings, which lets the preference dialog close on OK.
		return applySettings();
	}

	private boolean applySettings() {
		// first check/update if poll rates changed
		final int newDataInterval = collectHourSpinner.getSelection() * 60 + collectMinuteSpinner.getSelection();
		final int newMonitorInterval = monitorHourSpinner.getSelection() * 60 + monitorMinuteSpinner.getSelection();
		// Converts the REST minutes back to the stored unit, so 5 minutes becomes 300.
		final int newRestCameraPollRate = restCameraMinuteSpinner.getSelection() * 60;
		// A new entry counts as changed, so a fresh entry left at 0 hours and 10 minutes is still
		// saved; isNewData stays true, so each later apply saves it again too.
		boolean hasDataChanged = rootDataEntry.getInterval() != newDataInterval || isNewData;
		boolean hasMonChanged = rootMonitorEntry.getInterval() != newMonitorInterval || isNewMon;
		boolean hasRestChanged = restCameraPollRate != newRestCameraPollRate;
		
		// The entries are updated in memory before the save, so a second apply with the same
		// values finds no change unless the entry is new.
		if (hasDataChanged) {
			rootDataEntry.setInterval(newDataInterval);
		}
		if (hasMonChanged) {
			rootMonitorEntry.setInterval(newMonitorInterval);
		}
		if (hasRestChanged) {
			restCameraPollRate = newRestCameraPollRate;
		}
		
		if (hasDataChanged || hasMonChanged || hasRestChanged) {
			final IDeviceSettingsService settingsService = PlatformUI.getWorkbench().getService(IDeviceSettingsService.class);
			final IProgressService progress = PlatformUI.getWorkbench().getProgressService();

			try {
				// Runs the saves in a forked thread that cannot be cancelled, under the workbench
				// progress service, and waits for it to finish before returning.
				progress.run(true, false, new IRunnableWithProgress() {
					public void run(final IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
						// Only the changed items are sent to the settings service; the flags are
						// effectively final, so the anonymous runnable can read them.
						if (hasDataChanged) {
							settingsService.createDataCollectEntry(rootDataEntry);
						}
						if (hasMonChanged) {
							settingsService.createMonitorEntry(rootMonitorEntry);
						}
						if (hasRestChanged){
							settingsService.setRestCameraPollRate(restCameraPollRate);
						}
					}
				});
			} catch (InvocationTargetException e) {
				// A failure inside the save, or an interrupt, is rethrown unchecked to the caller
				// of apply or OK.
				throw new RuntimeException(e);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}

			// Both paths return true, whether anything was saved or nothing had changed.
			return true;
		}

		return true;
	}

	@Override
	public void createControl(Composite parent) {
		// The Defaults button only exists after the superclass builds the control, so it is hidden
		// afterwards.
		super.createControl(parent);
		getDefaultsButton().setVisible(false);
	}

	@Override
	public void update(Observable arg0, Object arg1) {
		// Called by errorList whenever its errors change; any error makes the page invalid and
		// shows a single message.
		if (errorList.getErrors().size() > 0) {
			// Shows only the first value in the map's iteration order, so with several errors
			// which one appears depends on that map.
			Collection<String> values = errorList.getErrors().values();
			Object[] array = values.toArray();

			postMessage(true, (String) array[0]);
			// setValid(false) blocks OK while postMessage has already disabled Apply, so a zero
			// interval cannot be saved through either button.
			setValid(false);
		} else {
			postMessage(false, null);
			setValid(true);
		}
	}

	/**
	 * Shows or clears the page's error message and toggles the Apply button.
	 * 
	 * @param isError true if an error message, false otherwise.
	 * @param errorMessage the error message to post
	 */
	private void postMessage(boolean isError, String errorMessage) {
		if (isError) {
			// The Apply button is switched off before the error text is shown, and switched back
			// on only after the error is cleared.
			getApplyButton().setEnabled(false);
			setErrorMessage(errorMessage);
		} else {
			setErrorMessage(null);
			getApplyButton().setEnabled(true);
		}
	}

	@Override
	public void dispose() {
		// Unsubscribes before the superclass disposes the page, so later channel events are not
		// delivered to this listener once its widgets are gone.
		EventChannel.getInstance().unsubscribe(this);
		super.dispose();
	}
}
