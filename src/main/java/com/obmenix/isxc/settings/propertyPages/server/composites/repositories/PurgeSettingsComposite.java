/*
 * Builds an SWT panel with three groups: automatic-purge thresholds with an email option, a manual
 * purge over chosen data types up to an end date, and a storage-utilization summary totalled from
 * the repository list. Spinner and date listeners record validation failures under fixed keys in
 * the shared ObservableErrorList and enable or disable the apply and run buttons from that list.
 * Both buttons ask for confirmation before calling the IRepositoryService taken from the
 * workbench. The PurgeConfiguration stores fractions while the spinners show whole percentages, so
 * values are multiplied or divided by 100 at each crossing. update() refreshes the shared
 * repository list, totals and status on the UI thread, and dispose() releases the font and image
 * created here.
 */
package com.obmenix.isxc.settings.propertyPages.server.composites.repositories;

import com.obmenix.isxc.settings.Messages;
import com.obmenix.isxc.settings.model.repositories.IRepositoryService;
import com.obmenix.isxc.settings.propertyPages.server.composites.repositories.utils.RepositoryUtils;
import com.obmenix.isxc.widgetutils.CalendarDialog;
import com.obmenix.isxc.widgetutils.ObservableErrorList;
import com.netbotz.model.repository.FileRepositoryConfig;
import com.netbotz.model.repository.PurgeConfiguration;
import com.netbotz.model.repository.RepositoryCondition;
import com.netbotz.model.repository.RepositoryInfo;

import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * PurgeSettingsComposite displays the Purge Settings properties page.
 */
@SuppressWarnings("checkstyle:MagicNumber")
public class PurgeSettingsComposite extends Composite {

	/**
	 * Shared with the caller; this class adds and removes only its three keys, but enables buttons
	 * only when the whole list is empty, so errors from elsewhere also keep them disabled.
	 */
	private final ObservableErrorList errorList;

	/**
	 * Key for the error raised when the begin percentage is below the end percentage.
	 */
	private static final String BEGIN_END_PURGE_ERROR = "beginEndPurgeError"; //$NON-NLS-1$

	/**
	 * Key for the error raised when the warning percentage is not strictly between end and begin.
	 */
	private static final String WARNING_PURGE_ERROR = "warningPurgeError"; //$NON-NLS-1$

	/**
	 * Key for the error raised when the manual purge end date is after today.
	 */
	private static final String DATE_TOO_LATE_ERROR = "dateTooLateError"; //$NON-NLS-1$

	/**
	 * The caller's list, not a copy: update() clears and refills it, and updateTotalGroup() totals
	 * it.
	 */
	private final List<RepositoryInfo> repos;

	/**
	 * Holds thresholds as fractions (0.8 means 80%); the apply button and getPurgeConfig() write
	 * spinner values back into this same instance.
	 */
	private final PurgeConfiguration purgeConfig;

	/**
	 * When true, local file repositories are left out of the totals while another repository is
	 * online; also passed to updateRepositorySettings.
	 */
	private boolean isRemoteOnly;

	/**
	 * Running state shown in the status label; while true the run button starts disabled.
	 */
	private boolean isPurging;

	private final Label purgeRunningLabel;

	private final Group totalGroup;

	private Label utilizationLabels;

	private Label utilizationDetails;

	private Label utilizationPercentages;

	/**
	 * Bold font built in the constructor and owned by this composite, so dispose() must release
	 * it.
	 */
	private final Font headerFont;

	private static final String BLANK = ""; //$NON-NLS-1$
	private static final String NEW_LINE = "\n"; //$NON-NLS-1$

	private Spinner beginPercentSpinner;

	private Spinner endPercentSpinner;

	private Spinner warningPercentSpinner;

	private Button emailEnableButton;

	private Button applyAutoSettingsButton;

	private DateTime enddate;

	private Button alertBinaryButton;

	private Button alertHistoryButton;

	private Button eventLogButton;

	private Button sensorButton;

	private Button survButton;

	private Button taggedButton;

	private Button runPurgeButton;

	/**
	 * Created from a plugin image descriptor and owned here; released in dispose().
	 */
	private Image calendarImage;

	private final IRepositoryService repositoryService;

	/**
	 * Two-column group holding the date row, the six data-type checkboxes and the run button.
	 */
	private final Group manualPurgeGroup;

	/**
	 * Standard SWT constructor method.
	 *
	 * @param parent parent composite.
	 * @param style style bits.
	 * @param repos a Collection of RepositoryInfo objects.
	 * @param purgeConfig the PurgeConfiguration for the composite.
	 * @param isRemoteOnly indicates if existing only has a remote repository.
	 * @param isPurging indicates if purge is running.
	 * @param errorList ErrorList to display invalid values.
	 */
	public PurgeSettingsComposite(Composite parent, int style, List<RepositoryInfo> repos,
						PurgeConfiguration purgeConfig, boolean isRemoteOnly, boolean isPurging,
						ObservableErrorList errorList) {

		super(parent, style);

		this.repos = repos;
		this.purgeConfig = purgeConfig;
		this.isRemoteOnly = isRemoteOnly;
		this.isPurging = isPurging;
		this.errorList = errorList;

		// Service used for both applying auto-purge settings and starting a manual purge.
		repositoryService = PlatformUI.getWorkbench()
				.getService(IRepositoryService.class);

		// The header font copies the parent font's name and height from its first FontData entry,
		// only adding bold.
		FontData[] fd = parent.getFont().getFontData();
		final float size = fd[0].height;
		headerFont = new Font(Display.getCurrent(), fd[0].getName(), Float.valueOf(size).intValue(), SWT.BOLD);

		// Composite Layout
		setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
		setLayout(new GridLayout(1, false));

		// Header Group
		purgeRunningLabel = new Label(this, SWT.WRAP | SWT.SHADOW_OUT);
		purgeRunningLabel.setLayoutData(new GridData(SWT.END, SWT.TOP, true, false));
		purgeRunningLabel.setFont(headerFont);
		purgeRunningLabel.setText(Messages.repoPurgeStatusLabel + ": "  //$NON-NLS-1$
				+ (isPurging ? Messages.statusRunning : Messages.statusIdle));

		// Auto-Purge Group
		Group autoPurgeGroup = new Group(this, SWT.NONE);
		autoPurgeGroup.setLayout(new GridLayout(3, false));
		autoPurgeGroup.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		autoPurgeGroup.setText(Messages.repoAutomaticPurgeLabel);
		// The auto-purge controls are built before the manual ones, yet their listeners can
		// reference runPurgeButton only through the shared error list, never directly.
		createAutoPurgeControls(autoPurgeGroup);

		// Manual-Purge Group
		manualPurgeGroup = new Group(this, SWT.NONE);
		GridLayout manualPurgeGroupGL = new GridLayout(2, false);
		manualPurgeGroup.setLayout(manualPurgeGroupGL);
		manualPurgeGroup.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		manualPurgeGroup.setText(Messages.repoManualPurgeLabel);
		createManualPurgeControls(manualPurgeGroup);

		// Total Storage Utilization Group Label
		totalGroup = new Group(this, SWT.NONE);
		totalGroup.setLayout(new GridLayout(3, false));
		totalGroup.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		totalGroup.setFont(headerFont);
		// Must run before updateTotalGroup(), which writes into the labels created here.
		createTotalControls();

		// Fills the totals once from the initial repository list; later refreshes come through
		// update().
		updateTotalGroup();

	}

	/**
	 * createTotalControls Creates the Total Storage Utilization Group.
	 */
	private void createTotalControls() {

		// Type Header
		final Label typeHeader = new Label(totalGroup, SWT.WRAP | SWT.SHADOW_OUT);
		// Three headers fill the first row of the three-column grid; the three value labels below
		// hold one line per usage type so rows line up across columns.
		typeHeader.setLayoutData(new GridData(SWT.BEGINNING, SWT.TOP, true, true));
		typeHeader.setFont(headerFont);
		typeHeader.setText(Messages.repoUsageTypeHeader);

		// Amount Header
		final Label amountHeader = new Label(totalGroup, SWT.WRAP | SWT.SHADOW_OUT);
		amountHeader.setLayoutData(new GridData(SWT.BEGINNING, SWT.TOP, true, true));
		amountHeader.setFont(headerFont);
		amountHeader.setText(Messages.repoUsageSizeHeader);

		// Percentage Header
		final Label percentageHeader = new Label(totalGroup, SWT.WRAP | SWT.SHADOW_OUT);
		percentageHeader.setLayoutData(new GridData(SWT.BEGINNING, SWT.TOP, true, true));
		percentageHeader.setFont(headerFont);
		percentageHeader.setText(Messages.repoUsagePercentHeader);

		// Individual Storage Types LABELS
		utilizationLabels = new Label(totalGroup, SWT.WRAP | SWT.SHADOW_OUT);
		utilizationLabels.setLayoutData(new GridData(SWT.BEGINNING, SWT.TOP, true, true));

		// Individual Storage Types DETAILS
		utilizationDetails = new Label(totalGroup, SWT.WRAP | SWT.SHADOW_OUT);
		utilizationDetails.setLayoutData(new GridData(SWT.BEGINNING, SWT.TOP, true, true));

		// Individual Storage Types PERCENTAGES
		utilizationPercentages = new Label(totalGroup, SWT.WRAP | SWT.SHADOW_OUT);
		utilizationPercentages.setLayoutData(new GridData(SWT.BEGINNING, SWT.TOP, true, true));
	}

	/**
	 * createAutoPurgeControls Creates the Automatic Purge Group.
	 *
	 * @param parent parent composite
	 */
	private void createAutoPurgeControls(Composite parent) {

		// Begin Percentage Label
		Label beginPercentLabel = new Label(parent, SWT.SHADOW_OUT);
		beginPercentLabel.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		beginPercentLabel.setText(Messages.repoBeginPurgeLabel);

		// Begin Percentage Spinner
		beginPercentSpinner = new Spinner (parent, SWT.BORDER | SWT.WRAP);
		beginPercentSpinner.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		// Fraction to percent, truncated by intValue(): a high-water mark of 0.8 shows as 80.
		beginPercentSpinner.setSelection(Double.valueOf(purgeConfig.getHighWater() * 100).intValue());
		beginPercentSpinner.setMinimum(40);
		beginPercentSpinner.setMaximum(95);

		// Begin Percentage Label
		final Label purgePercentPostLabel = new Label(parent, SWT.SHADOW_OUT);
		purgePercentPostLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		purgePercentPostLabel.setText(Messages.repoPurgePostLabel);

		// Begin changes can break either rule, since the warning must stay below begin, so both
		// checks run.
		beginPercentSpinner.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				checkBeginAndEndPercentages();
				checkWarningPercentage();
			}
		});

		// End Percentage Label
		final Label endPercentLabel = new Label(parent, SWT.SHADOW_OUT);
		endPercentLabel.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		endPercentLabel.setText(Messages.repoEndPurgeLabel);

		// End Percentage Spinner
		endPercentSpinner = new Spinner (parent, SWT.BORDER | SWT.WRAP);
		endPercentSpinner.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		endPercentSpinner.setSelection(Double.valueOf(purgeConfig.getLowWater() * 100).intValue());
		endPercentSpinner.setMinimum(20);
		endPercentSpinner.setMaximum(95);

		// End Percentage Label
		final Label purgePercentPostLabel2 = new Label(parent, SWT.SHADOW_OUT);
		purgePercentPostLabel2.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		purgePercentPostLabel2.setText(Messages.repoPurgePostLabel);

		// End changes can also break either rule, since the warning must stay above end.
		endPercentSpinner.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				checkBeginAndEndPercentages();
				checkWarningPercentage();
			}
		});

		// Warning Percentage Label
		final Label warningPercentLabel = new Label(parent, SWT.SHADOW_OUT);
		warningPercentLabel.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		warningPercentLabel.setText(Messages.repoWarningPurgeLabel);

		// Warning Percentage Spinner
		warningPercentSpinner = new Spinner (parent, SWT.BORDER | SWT.WRAP);
		warningPercentSpinner.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		warningPercentSpinner.setSelection(Double.valueOf(purgeConfig.getWarnMark() * 100).intValue());
		warningPercentSpinner.setMinimum(20);
		warningPercentSpinner.setMaximum(95);

		// Warning Percentage Label
		final Label purgePercentPostLabel3 = new Label(parent, SWT.SHADOW_OUT);
		purgePercentPostLabel3.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		purgePercentPostLabel3.setText(Messages.repoPurgePostLabel);

		// Warning changes cannot affect the begin/end rule, so only the warning check runs.
		warningPercentSpinner.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				checkWarningPercentage();
			}
		});

		// Adding thin space row
		final Label emptyLabel = new Label(parent, SWT.NULL);
		// Zero-size spacer occupying the first column so the email checkbox starts in column two
		// and spans the last two columns.
		final GridData emptyData = new GridData(SWT.FILL, SWT.FILL, false, false);
		emptyData.widthHint = 0;
		emptyData.heightHint = 0;
		emptyLabel.setLayoutData(emptyData);

		// Email Enable Button
		emailEnableButton = new Button(parent, SWT.CHECK);
		final GridData emailButtonData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		emailButtonData.horizontalSpan = 2;
		emailEnableButton.setLayoutData(emailButtonData);
		emailEnableButton.setText(Messages.repoWarningEmailLabel);
		emailEnableButton.setSelection(purgeConfig.isCapacityAlertEmailEnabled());

		// Apply Settings Button
		applyAutoSettingsButton = new Button(parent, SWT.NONE);
		final GridData applyData = new GridData(SWT.END, SWT.CENTER, true, false);
		// Spans all three columns and aligns right, putting the apply button on its own row.
		applyData.horizontalSpan = 3;
		applyAutoSettingsButton.setLayoutData(applyData);
		applyAutoSettingsButton.setText(Messages.repoApplyAutoSettingsLabel);
		applyAutoSettingsButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				//Do nothing
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				//Apply settings
				applyAutoPurgeSettings();
			}
		});

	}

	/**
	 * Checks that the Begin Percentage is not below the End Percentage.
	 */
	private void checkBeginAndEndPercentages() {
		// Equal begin and end values pass; only begin below end is an error, and disabling here
		// happens before the empty-list check below.
		if (beginPercentSpinner.getSelection() < endPercentSpinner.getSelection()) {
			errorList.addError(BEGIN_END_PURGE_ERROR, Messages.repoEndPurgeGreaterThanBeginError);
			applyAutoSettingsButton.setEnabled(false);
		} else {
			errorList.removeError(BEGIN_END_PURGE_ERROR);
		}
		// Re-enables only when no error of any key remains; removing this error alone does not
		// enable the button if another is still listed.
		if (errorList.getErrors().isEmpty()) {
			applyAutoSettingsButton.setEnabled(true);
		}
	}

	/**
	 * Checks that the Warning Percentage is between the Begin and End Percentages.
	 */
	private void checkWarningPercentage() {
		// Both bounds are strict: with begin 80 and end 60, a warning of 70 passes while 60 or 80
		// adds the error.
		if (warningPercentSpinner.getSelection() > endPercentSpinner.getSelection()
				&& warningPercentSpinner.getSelection() < beginPercentSpinner.getSelection()) {
			errorList.removeError(WARNING_PURGE_ERROR);
		} else {
			errorList.addError(WARNING_PURGE_ERROR, Messages.repoWarnPurgeValueError);
			applyAutoSettingsButton.setEnabled(false);
		}
		if (errorList.getErrors().isEmpty()) {
			applyAutoSettingsButton.setEnabled(true);
		}
	}

	/**
	 * createManualPurgeControls Creates the Manual Purge Composite.
	 *
	 * @param parent parent composite
	 */
	private void createManualPurgeControls(Composite parent) {

		// The image is loaded from this plugin's bundle; calendarImage is kept so dispose() can
		// free it.
		ImageDescriptor imageDescriptor =
				AbstractUIPlugin.imageDescriptorFromPlugin("com.obmenix.isxc.settings", //$NON-NLS-1$
													"resources/images/icon_agenda.gif"); //$NON-NLS-1$
		calendarImage = imageDescriptor.createImage();
		//End Date selection
		Composite endGroup = new Composite(parent, SWT.NONE);
		// Nested three-column row for label, date field and calendar button, spanning both columns
		// of the manual group with no margins.
		GridLayout endLayout = new GridLayout(3, false);
		endLayout.marginHeight = 0;
		endLayout.marginWidth = 0;
		endGroup.setLayout(endLayout);
		GridData endData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);

		endData.horizontalSpan = 2;
		endGroup.setLayoutData(endData);

		Label endDateLabel = new Label(endGroup, SWT.SHADOW_OUT);
		endDateLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		endDateLabel.setText(Messages.repoManualEndDateLabel + ':');

		enddate = new DateTime(endGroup, SWT.BORDER);
		enddate.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		// Re-validates whenever the date field is changed directly.
		enddate.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				checkEndDate();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				// Do nothing
			}
		});

		Button endButton = new Button(endGroup, SWT.PUSH);
		endButton.setImage(calendarImage);
		endButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				// The dialog opens at the cursor with the field's current date; the returned
				// Calendar is written back and re-validated like a typed change.
				CalendarDialog calendarDialog = new CalendarDialog(getShell());
				setDateTime(enddate, (Calendar) calendarDialog.open(
						PlatformUI.getWorkbench().getDisplay().getCursorLocation(),
						getCalendar(enddate)));
				checkEndDate();
			}
		});

		Label manualTypeMessagelabel = new Label(parent, SWT.SHADOW_OUT);
		GridData typeData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		// Spans both columns so the six checkboxes below pair into three rows of two.
		typeData.heightHint = 21;
		typeData.horizontalSpan = 2;
		typeData.verticalIndent = 5;
		manualTypeMessagelabel.setLayoutData(typeData);
		manualTypeMessagelabel.setText(Messages.repoManualTypesMessage + ':');

		alertHistoryButton = new Button(parent, SWT.CHECK);
		alertHistoryButton.setText(Messages.repoDataUtilizationAlertHistory);

		taggedButton = new Button(parent, SWT.CHECK);
		taggedButton.setText(Messages.repoManualAllClipsLabel);

		alertBinaryButton = new Button(parent, SWT.CHECK);
		alertBinaryButton.setText(Messages.repoDataUtilizationAlert);

		survButton = new Button(parent, SWT.CHECK);
		survButton.setText(Messages.repoManualUntaggedClipsLabel);


		sensorButton = new Button(parent, SWT.CHECK);
		sensorButton.setText(Messages.repoDataUtilizationSensor);

		eventLogButton = new Button(parent, SWT.CHECK);
		eventLogButton.setText(Messages.repoDataUtilizationEventLogEntries);

		// Run Manual Purge Button
		runPurgeButton = new Button(parent, SWT.NONE);
		GridData runData = new GridData(SWT.END, SWT.CENTER, true, false);
		runData.horizontalSpan = 4;
		runPurgeButton.setLayoutData(runData);
		runPurgeButton.setText(Messages.repoManualRunPurgeLabel);
		// A purge already running at construction leaves the run button disabled.
		runPurgeButton.setEnabled(!isPurging);
		runPurgeButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				//Do nothing
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				runManualPurge();
			}
		});

	}

	/**
	 * Checks that the End purge date isn't too recent.
	 */
	private void checkEndDate() {
		// Both sides are truncated to midnight so only the day counts: today passes, tomorrow adds
		// the error and disables the run button.
		Calendar todayDate = Calendar.getInstance();
		todayDate.set(Calendar.MINUTE, 0);
		todayDate.set(Calendar.SECOND, 0);
		todayDate.set(Calendar.HOUR_OF_DAY, 0);
		todayDate.set(Calendar.MILLISECOND, 0);
		Calendar endDate = Calendar.getInstance();
		// DateTime and Calendar both number months from 0, so getMonth() can be passed directly.
		endDate.set(enddate.getYear(), enddate.getMonth(), enddate.getDay(), 0, 0, 0);
		endDate.set(Calendar.MILLISECOND, 0);
		if (endDate.getTimeInMillis() > todayDate.getTimeInMillis()) {
			errorList.addError(DATE_TOO_LATE_ERROR, Messages.repoDateTooLateError);
			runPurgeButton.setEnabled(false);
		} else {
			errorList.removeError(DATE_TOO_LATE_ERROR);
		}
		// As with the auto-purge checks, the run button comes back only once the shared list has
		// no errors at all.
		if (errorList.getErrors().isEmpty()) {
			runPurgeButton.setEnabled(true);
		}
	}

	/**
	 * Applies the Auto-Purge settings after confirmation, if they have changed.
	 */
	private void applyAutoPurgeSettings() {
		// Same comparison as hasChanged(), with the same truncation of stored fractions to whole
		// percents.
		if (beginPercentSpinner.getSelection() != Double.valueOf(purgeConfig.getHighWater() * 100).intValue()
				|| endPercentSpinner.getSelection() != Double.valueOf(purgeConfig.getLowWater() * 100).intValue()
				|| warningPercentSpinner.getSelection() != Double.valueOf(purgeConfig.getWarnMark() * 100).intValue()
				|| emailEnableButton.getSelection() != purgeConfig.isCapacityAlertEmailEnabled()) {

			if (MessageDialog.openQuestion(Display.getDefault().getActiveShell(),
					Messages.confirmationDialogTitle, Messages.repoApplyAutoSettingsMessage)) {
				// Updates the repository settings
				purgeConfig.setLowWater(Integer.valueOf(endPercentSpinner.getSelection()).doubleValue() / 100);
				purgeConfig.setHighWater(Integer.valueOf(beginPercentSpinner.getSelection()).doubleValue() / 100);
				purgeConfig.setWarnMark(Integer.valueOf(warningPercentSpinner.getSelection()).doubleValue() / 100);
				purgeConfig.setCapacityAlertEmailEnabled(emailEnableButton.getSelection());
				repositoryService.updateRepositorySettings(purgeConfig, isRemoteOnly);
			}
		}
	}

	/**
	 * Determines if Auto-Purge settings should be updated.
	 * @return true if Auto-Purge fields have changed
	 */
	public boolean hasChanged() {
		// True if any spinner differs from the truncated stored percent, or the email checkbox
		// differs from the stored flag.
		return beginPercentSpinner.getSelection() != Double.valueOf(purgeConfig.getHighWater() * 100).intValue()
				|| endPercentSpinner.getSelection() != Double.valueOf(purgeConfig.getLowWater() * 100).intValue()
				|| warningPercentSpinner.getSelection() != Double.valueOf(purgeConfig.getWarnMark() * 100).intValue()
				|| emailEnableButton.getSelection() != purgeConfig.isCapacityAlertEmailEnabled();
	}

	/**
	 * Populates a PurgeConfiguration object with field data.
	 * @return the PurgeConfiguration with updated data
	 */
	public PurgeConfiguration getPurgeConfig() {
		// Writes into and returns the instance passed to the constructor rather than a new object,
		// so the caller sees the change in its own reference as well.
		purgeConfig.setLowWater(Integer.valueOf(endPercentSpinner.getSelection()).doubleValue() / 100);
		purgeConfig.setHighWater(Integer.valueOf(beginPercentSpinner.getSelection()).doubleValue() / 100);
		purgeConfig.setWarnMark(Integer.valueOf(warningPercentSpinner.getSelection()).doubleValue() / 100);
		purgeConfig.setCapacityAlertEmailEnabled(emailEnableButton.getSelection());
		return purgeConfig;
	}

	/**
	 * Starts a manual purge with the selected parameters.
	 */
	private void runManualPurge() {
		// With no data type checked, only a warning is shown and no service call is made.
		if (!alertBinaryButton.getSelection() && !alertHistoryButton.getSelection()
				&& !sensorButton.getSelection() && !survButton.getSelection()
				&& !taggedButton.getSelection() && !eventLogButton.getSelection()) {
			MessageDialog.openWarning(Display.getDefault().getActiveShell(),
					Messages.repoManualPurgeNoneSelectedTitle, Messages.repoManualPurgeNoneSelectedMessage);
		} else {

			if (MessageDialog.openQuestion(Display.getDefault().getActiveShell(),
					Messages.confirmationDialogTitle,
					Messages.repoManualPurgeConfirmationMessage)) {
				//Create Calendar
				Calendar endDate = Calendar.getInstance();
				// Only year, month and day are set, so the time of day stays at the current time,
				// unlike the midnight used in checkEndDate().
				endDate.set(enddate.getYear(), enddate.getMonth(), enddate.getDay());

				// Arguments follow the service's order (history, binary, sensor, untagged, tagged,
				// event log), which differs from the order the checkboxes are tested above.
				repositoryService.runManualPurge(endDate,
						alertHistoryButton.getSelection(),
						alertBinaryButton.getSelection(),
						sensorButton.getSelection(),
						survButton.getSelection(),
						taggedButton.getSelection(),
						eventLogButton.getSelection());
			}
		}
	}

	/**
	 * Updates values of the Purge Settings Composite.
	 *
	 * @param repositories Collection of RepositoryInfo objects.
	 * @param isPurging indicates if purge status has changed.
	 * @param isRemoteOnly indicates if remote only status has changed.
	 */
	public void update(final Collection<RepositoryInfo> repositories, final boolean isPurging, final boolean isRemoteOnly) {
		// syncExec runs the block on the UI thread and blocks the caller until it finishes, so
		// this may be called from a background thread.
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				// Replaces the shared list's contents in place so the caller's list and the totals
				// stay in step.
				repos.clear();
				for (RepositoryInfo repo : repositories) {
					repos.add(repo);
				}
				// Set before updateTotalGroup() because the totals read isRemoteOnly when deciding
				// which local repositories to skip.
				PurgeSettingsComposite.this.isRemoteOnly = isRemoteOnly;
				updateTotalGroup();
				PurgeSettingsComposite.this.isPurging = isPurging;
				// Re-enabled only from the new running state, independent of any date error.
				runPurgeButton.setEnabled(!isPurging);
				purgeRunningLabel.setText(Messages.repoPurgeStatusLabel + ": " //$NON-NLS-1$
						+ (isPurging ? Messages.statusRunning : Messages.statusIdle));
				// Relayouts the parent because the status text length may have changed.
				purgeRunningLabel.getParent().layout();
			}
		});
	}

	/**
	 * Updates the Storage Utilization Group.
	 */
	private void updateTotalGroup() {
		String utilLabelsString = BLANK;
		String utilDetailsString = BLANK;
		String utilPercentageString = BLANK;

		Map<String, Long> usages = new HashMap<String, Long>();
		long notOther = 0;
		long totalCap = 0;
		long totalUsage = 0;
		// Totals per usage type, categorized bytes (notOther), capacity and overall usage across
		// the repositories that count.
		for (RepositoryInfo repo : repos) {
			if (repo.getConfig() instanceof FileRepositoryConfig) {
				FileRepositoryConfig frc = (FileRepositoryConfig) repo.getConfig();
				// A local file repository is skipped in remote-only mode if any other repository
				// is READ_WRITE, PURGING or FULL; otherwise it still counts.
				if (frc.isLocal() && isRemoteOnly) {
					boolean areOnline = false;

					for (RepositoryInfo r : repos) {
						if (!r.equals(repo) && (r.getCondition() == RepositoryCondition.READ_WRITE
								|| r.getCondition() == RepositoryCondition.PURGING
								|| r.getCondition() == RepositoryCondition.FULL)) {
							areOnline = true;
							break;
						}
					}

					if (areOnline) {
						// Continues the outer loop, dropping this repository from every total.
						continue;
					}
				}
			}

			// Repositories with no condition, or in ERROR or READ_ONLY, add nothing to usage or
			// capacity.
			if ((repo.getCondition() != null)
					&& (repo.getCondition() != RepositoryCondition.ERROR)
					&& (repo.getCondition() != RepositoryCondition.READ_ONLY)) {
				// Check each one
				for (String usage : repo.getUsageDetail().keySet()) {
					// Adds this repository's bytes to the running sum for the same usage key, or
					// starts the sum.
					if (usages.containsKey(usage)) {
						Long updatedUsage = usages.get(usage) + repo.getUsageDetail().get(usage);
						usages.put(usage, updatedUsage);
					} else {
						usages.put(usage, repo.getUsageDetail().get(usage));
					}
					notOther += repo.getUsageDetail().get(usage);
				}

				totalCap += repo.getConfig().getMaxCapacity();
				totalUsage += repo.getTotalUsage();
			}
		}

		// HashMap iteration order is not fixed, so the row order of usage types can differ between
		// refreshes; each type adds one line to each of the three labels.
		for (String usage : usages.keySet()) {
			utilLabelsString += RepositoryUtils.convertUsageText(usage) + ": " + NEW_LINE; //$NON-NLS-1$
			utilDetailsString += RepositoryUtils.convertByteSize(usages.get(usage)) + NEW_LINE;
			utilPercentageString += RepositoryUtils.percentage(usages.get(usage), totalCap)
					 + '%' + NEW_LINE;
		}

		// Other is usage not covered by any usage type: repositories with type A of 100 and total
		// 150, plus type A of 50 and total 50, give A 150, total 200 and Other 50.
		utilLabelsString += Messages.repoDataUtilizationOther + ": "; //$NON-NLS-1$
		utilDetailsString += RepositoryUtils.convertByteSize(totalUsage - notOther);
		// Percentages are taken against total capacity, not total usage, so types and Other add up
		// to the overall utilization percentage.
		utilPercentageString += RepositoryUtils.percentage(totalUsage - notOther, totalCap) + '%';

		// Fills the group title's three placeholders with used size, capacity and overall
		// percentage.
		totalGroup.setText(NLS.bind(Messages.repoTotalStorageLabel,
				new String[] {RepositoryUtils.convertByteSize(totalUsage),
							 RepositoryUtils.convertByteSize(totalCap),
							 RepositoryUtils.percentage(totalUsage, totalCap)
		}));

		utilizationLabels.setText(utilLabelsString);
		utilizationDetails.setText(utilDetailsString);
		utilizationPercentages.setText(utilPercentageString);
		// Changed label text alters sizes, so all descendants are laid out again.
		layout(true, true);
	}

	/**
	 * Copies year, month and day from the calendar into the widget; the time part is ignored.
	 */
	private void setDateTime(DateTime dateTime, Calendar calendar) {
		dateTime.setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
	}

	private Calendar getCalendar(DateTime dateTime) {
		Calendar calendar = Calendar.getInstance();
		// Cleared first so all time fields are zero and only the date taken from the widget
		// remains.
		calendar.clear();
		calendar.set(Calendar.DAY_OF_MONTH, dateTime.getDay());
		calendar.set(Calendar.MONTH, dateTime.getMonth());
		calendar.set(Calendar.YEAR, dateTime.getYear());
		return calendar;
	}

	@Override
	public void dispose() {
		// Releases the font and image created by this class before the widget itself is disposed.
		headerFont.dispose();
		calendarImage.dispose();
		super.dispose();
	}
}
