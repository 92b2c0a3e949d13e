/*
 * Loads the default Modbus communication settings off the UI thread, builds a page to edit the
 * scan interval and scan offset, and on OK writes the edits back through the Modbus settings
 * service. createContents must call initData before it builds any controls, because every
 * control's initial value is read from defaultCommSettings. If loading fails or yields null, no
 * controls are built and performOk saves nothing. The stored periodic update is in seconds;
 * whether it is edited as seconds or as whole minutes depends on getAllowShortScanTime.
 */
package com.obmenix.isxc.settings.propertyPages.server.modbus;

import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.settings.Messages;
import com.obmenix.isxc.settings.model.modbus.IModbusSettingsService;
import com.obmenix.isxc.settings.propertyPages.server.composites.ScanTimeComposite;
import com.netbotz.device.model.devscan.ModbusDeviceCommSettings;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PropertyPage;
import org.eclipse.ui.progress.IProgressService;

/**
 * Class representing the Global Modbus Settings Property Page.
 * 
 * 
 */
public class GlobalModbusSettingsPropertyPage extends PropertyPage implements IWorkbenchPropertyPage {

	/**
	 * The ID field for this plugin.
	 */
	public static final String ID = "com.obmenix.isxc.settings.globalmodbussettings"; //$NON-NLS-1$

	/**
	 * Stays null until initData loads it; null means the page shows no controls and OK saves
	 * nothing.
	 */
	private ModbusDeviceCommSettings defaultCommSettings;
	/**
	 * Only one of scanIntervalComp and scanSpinner is created, chosen by getAllowShortScanTime;
	 * the other stays null, so applyModbusSettings must branch on the same flag.
	 */
	private ScanTimeComposite scanIntervalComp;
	private Spinner scanSpinner;
	private Button scanOffsetEnd;
	private Button scanOffsetStart;

	private IModbusSettingsService modbusSettingsService;

	// And now the code where we initialize the data

	/**
	 * Method responsible for initializing the data.
	 * 
	 */
	private void initData() {
		// Kept in a field because applyModbusSettings later saves through this same service.
		modbusSettingsService = PlatformUI.getWorkbench().getService(
				IModbusSettingsService.class);
		// Run this is a background thread
		IProgressService progress = PlatformUI.getWorkbench().getProgressService();
		try {
			// With fork set to true and cancel set to false, the load runs in another thread while
			// this call waits, so defaultCommSettings is assigned before createContents goes on.
			progress.run(true, false, new IRunnableWithProgress() {

				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					monitor.beginTask(Messages.loadingSNMPSettings, IProgressMonitor.UNKNOWN);
					defaultCommSettings = modbusSettingsService.getModbusDefaultCommSettings();
					monitor.done();
				}
			});
		} catch (Exception e1) {
			// Any failure from the load lands here; defaultCommSettings may then still be null,
			// which the callers check.
			MessageDialog.openError(getShell(), Messages.error, Messages.loadingSettingsError);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.dialogs.PreferencePage#createContents(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected Control createContents(Composite parent) {
		// Set the context help
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.obmenix.isxc.settings.GlobalModbusSettingsPropertyPageContextId"); //$NON-NLS-1$

		initData();

		// Build the content after we've retrieved the data
		Composite dialogComp = new Composite(parent, SWT.NONE);
		dialogComp.setLayout(new GridLayout(1, false));
		dialogComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// And build the main UI, if the settings could be loaded
		if (defaultCommSettings != null) {
			addGlobalModbusSettingsControls(dialogComp);
		}

		// Take off the "Restore Defaults" button
		noDefaultAndApplyButton();

		return dialogComp;
	}

	/**
	 * Creates the Global Modbus Settings Controls
	 * 
	 * @param parent
	 *            parent Composite for the settings controls
	 */
	private void addGlobalModbusSettingsControls(Composite parent) {

		Composite centerComp = new Composite(parent, SWT.NONE);
		centerComp.setLayout(new GridLayout(2, false));
		centerComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		Composite tabComp = new Composite(centerComp, SWT.NONE);
		tabComp.setLayout(new GridLayout(2, false));
		tabComp.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true));

		// Define Interval
		final Label scanInterval = new Label(tabComp, SWT.READ_ONLY);
		scanInterval.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		// In short-scan mode the value is edited directly in seconds, from 30 to 3600, in steps of
		// 15 or 60.
		if (defaultCommSettings.getAllowShortScanTime()) {
			scanInterval.setText(Messages.scannerScanIntervalSeconds);
			scanIntervalComp = new ScanTimeComposite (tabComp, SWT.NONE);
			scanIntervalComp.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
			scanIntervalComp.setMinimum(30);
			scanIntervalComp.setMaximum(3600);
			scanIntervalComp.setSmallStep(15);
			scanIntervalComp.setLargeStep(60);
			scanIntervalComp.setSelection(defaultCommSettings.getPeriodicUpdate());
		} else {
			scanInterval.setText(Messages.scanInterval);
			scanSpinner = new Spinner(tabComp, SWT.BORDER);
			scanSpinner.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
			IDeviceService deviceService = PlatformUI.getWorkbench().getService(IDeviceService.class);
			int size = deviceService.getDeviceMap().size();
			// With more than 2025 devices the minimum interval rises to 5 minutes. For example, a
			// stored 600 seconds gives a selection of 10 within 5..60, with an increment of 1 and
			// a page increment of 5.
			if (size > 2025) {
				scanSpinner.setValues((defaultCommSettings.getPeriodicUpdate()/60), 5, 60, 0, 1, 5);
				// Typed text below 5 is reset to the stored minute value, or to 5 if that stored
				// value is itself below 5. For example, a stored 120 seconds gives 2, so the
				// spinner is reset to 5. Text that does not parse as a number is reset to the
				// stored value.
				scanSpinner.addModifyListener(new ModifyListener() {
					@Override
					public void modifyText(ModifyEvent e) {
						try {
							Integer value = Integer.valueOf(scanSpinner.getText());
							if (value<5) {
								if ((defaultCommSettings.getPeriodicUpdate()/60)<5) {
									scanSpinner.setSelection(5);
								} else {
									scanSpinner.setSelection(defaultCommSettings.getPeriodicUpdate()/60);
								}
							}
						} catch (NumberFormatException err) {
							scanSpinner.setSelection(defaultCommSettings.getPeriodicUpdate()/60);
						}
					}
				});
			} else {
				// With fewer devices the interval can be any whole number of minutes from 1 to 60.
				scanSpinner.setValues((defaultCommSettings.getPeriodicUpdate()/60), 1, 60, 0, 1, 5);
			}
		}
		Group group = new Group(tabComp, SWT.NONE);
		group.setText(Messages.scanOffset);
		GridLayout layout = new GridLayout();
		group.setLayout(layout);
		GridData gd = new GridData(SWT.CENTER, SWT.CENTER, true, true);
		gd.horizontalSpan = 2;
		group.setLayoutData(gd);
		scanOffsetEnd = new Button(group, SWT.RADIO);
		scanOffsetEnd.setText(Messages.scanOffsetFromEnd);
		scanOffsetStart = new Button(group, SWT.RADIO);
		scanOffsetStart.setText(Messages.scanOffsetFromStart);
		// Exactly one radio button starts selected, matching the stored flag; "from end" is the
		// case where that flag is false.
		if (defaultCommSettings.getScanOffsetFromStart()) {
			scanOffsetStart.setSelection(true);
		} else {
			scanOffsetEnd.setSelection(true);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.preference.PreferencePage#performOk()
	 */
	@Override
	public boolean performOk() {
		// Skipped when loading failed, so no null settings are written.
		if (defaultCommSettings != null) {
			applyModbusSettings();
		}
		return super.performOk();
	}

	/**
	 * Applies the settings to the Modbus Device Communication Setting Model.
	 * 
	 */
	private void applyModbusSettings() {
		if (defaultCommSettings.getAllowShortScanTime()) {
			defaultCommSettings.setPeriodicUpdate(scanIntervalComp.getSelection());
		} else {
			// The spinner holds minutes, so its value is converted back to seconds; for example,
			// 10 becomes 600.
			defaultCommSettings.setPeriodicUpdate(scanSpinner.getSelection() * 60);
		}
		// Only the start button is read, because the two radio buttons share a group and are
		// mutually exclusive.
		defaultCommSettings.setScanOffsetFromStart(scanOffsetStart.getSelection());
		
		// The loaded settings object is changed in place and submitted as a one-element list.
		List<ModbusDeviceCommSettings> commSettings = new ArrayList<ModbusDeviceCommSettings>();
		commSettings.add(defaultCommSettings);
		modbusSettingsService.setModbusDeviceCommSettings(commSettings);
	}

}
