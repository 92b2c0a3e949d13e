/*
 * Loads the server's default SNMP communication settings from the device scanner service behind a
 * progress dialog, shows their scan interval and scan offset for editing, and writes them back
 * when the user presses OK. createContents runs initData first because the controls are built only
 * when the settings loaded. performOk checks the same condition, so a failed load leaves the page
 * empty and saves nothing. The allow-short-scan-time flag picks one of two interval widgets, one
 * in seconds and one in minutes, and the same flag is read again on save to pick the widget that
 * exists.
 */
package com.obmenix.isxc.settings.propertyPages.server.snmp;

import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.settings.Messages;
import com.obmenix.isxc.settings.model.device.scanning.IDeviceScannerService;
import com.obmenix.isxc.settings.propertyPages.server.composites.ScanTimeComposite;
import com.netbotz.device.model.devscan.SNMPDeviceCommSettings;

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
 * This class represents the Global SNMP settings property page.
 */
public class GlobalSNMPSettingsPropertyPage extends PropertyPage implements
		IWorkbenchPropertyPage {

	public static final String ID = "com.obmenix.isxc.settings.globalsnmpsettings";
	/**
	 * Null until initData succeeds, and stays null if loading throws, which disables both the
	 * controls and saving.
	 */
	private SNMPDeviceCommSettings defaultCommSettings;
	/**
	 * Only one of scanSpinner and scanIntervalComp is created, chosen by getAllowShortScanTime;
	 * the other stays null.
	 */
	private Spinner scanSpinner;
	private ScanTimeComposite scanIntervalComp;
	private Button scanOffsetEnd;
	private Button scanOffsetStart;
	private IDeviceScannerService deviceScannerService;
	
	private void initData() {
		deviceScannerService = PlatformUI.getWorkbench().getService(IDeviceScannerService.class);
		
		IProgressService progress = PlatformUI.getWorkbench().getProgressService();
        try
        {
            // Runs in a forked thread with no cancel button; an exception from the service reaches
            // the catch below and leaves defaultCommSettings null.
            progress.run(true, false, new IRunnableWithProgress()
            {
                public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
                {
                	monitor.beginTask(Messages.loadingSNMPSettings, IProgressMonitor.UNKNOWN);
            		defaultCommSettings = deviceScannerService.getSNMPDefaultCommSettings();
                    monitor.done();
                }
            }); 
        } catch (Exception e1){
            MessageDialog.openError(getShell(), Messages.error, Messages.loadingSettingsError);
        }
	}
	
	protected Control createContents (Composite parent)
	{
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.obmenix.isxc.settings.GlobalSNMPSettingsPropertyPageContextId");
		initData();
		
		Composite dialogComp = new Composite(parent, SWT.NONE);
		dialogComp.setLayout (new GridLayout(1, false));
		dialogComp.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));		

		if (defaultCommSettings != null) {
			addGlobalSnmpSettingsControls(dialogComp);
		}
		
		// Hides the Restore Defaults and Apply buttons, so changes are stored only through
		// performOk.
		noDefaultAndApplyButton();
		
		return dialogComp;
	}
	
	private void addGlobalSnmpSettingsControls(Composite parent) {
		Composite centerComp = new Composite(parent, SWT.NONE);
		centerComp.setLayout (new GridLayout(2, false));
		centerComp.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

		Composite tabComp = new Composite(centerComp, SWT.NONE);
		tabComp.setLayout (new GridLayout(2, false));
		tabComp.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, true, true));

		Label scanInterval = new Label(tabComp, SWT.READ_ONLY );
		scanInterval.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false));

		if (defaultCommSettings.getAllowShortScanTime()) {
			scanInterval.setText( Messages.scannerScanIntervalSeconds );
			scanIntervalComp = new ScanTimeComposite( tabComp, SWT.NONE );
			scanIntervalComp.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false));
			// This range is in seconds: 30 to 3600, stepping by 15 or by 60.
			scanIntervalComp.setMinimum( 30 );
			scanIntervalComp.setMaximum( 3600 );
			scanIntervalComp.setSmallStep( 15 );
			scanIntervalComp.setLargeStep( 60 );
			scanIntervalComp.setSelection(defaultCommSettings.getPeriodicUpdate());
		}
		else {
			scanInterval.setText( Messages.scanInterval );
			// The spinner value is in minutes while periodicUpdate is in seconds, so the value is
			// divided by 60 here and multiplied by 60 in applySNMPSettings; for example, 300 s
			// shows as 5 and saves back as 300.
			scanSpinner = new Spinner( tabComp, SWT.BORDER );
			scanSpinner.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false));
			IDeviceService deviceService = PlatformUI.getWorkbench().getService(IDeviceService.class);
			int size = deviceService.getDeviceMap().size();

			if (size > 2025) { //45x45
				// The setValues arguments are the selection, a minimum of 5, a maximum of 60, no
				// digits, an increment of 1 and a page increment of 5, so with this many devices
				// the shortest interval is 5 minutes.
				scanSpinner.setValues(defaultCommSettings.getPeriodicUpdate()/60, 5, 60, 0, 1, 5);
				// Reverts a typed value below 5 to the stored minutes, or to 5 when the stored
				// value is itself under 5 minutes. For example, a stored 120 s gives 2, so typing
				// 3 snaps to 5. Text that is not a number reverts to the stored minutes.
				scanSpinner.addModifyListener( new ModifyListener() {
			
					@Override
					public void modifyText(ModifyEvent e) {
						try {
							Integer value = Integer.valueOf(scanSpinner.getText());
							if (value.intValue() < 5) {
								if ((defaultCommSettings.getPeriodicUpdate()/60) < 5) {
									scanSpinner.setSelection(5);
								}
								else {
									scanSpinner.setSelection(defaultCommSettings.getPeriodicUpdate()/60);
								}
							}
						} catch (NumberFormatException e1) {
							scanSpinner.setSelection(defaultCommSettings.getPeriodicUpdate()/60);
						}
					}
				});
			}
			else {
				// Smaller device maps allow a minimum of 1 minute.
				scanSpinner.setValues(defaultCommSettings.getPeriodicUpdate()/60, 1, 60, 0, 1, 5);
			}
		
		}
		
		Group group = new Group(tabComp, SWT.NONE);
		group.setText(Messages.scanOffset);
		GridLayout layout = new GridLayout();
		group.setLayout(layout);
		GridData gd = new GridData(GridData.CENTER, GridData.CENTER, true,
				true);
		gd.horizontalSpan = 2;
		group.setLayoutData(gd);

		scanOffsetEnd = new Button(group, SWT.RADIO);
		scanOffsetEnd.setText(Messages.scanOffsetFromEnd);
		scanOffsetStart = new Button(group, SWT.RADIO);
		scanOffsetStart.setText(Messages.scanOffsetFromStart);
		// Exactly one radio starts selected, and only the start button's state is read back on
		// save.
		if (defaultCommSettings.getScanOffsetFromStart()) { 
			scanOffsetStart.setSelection(true);
		}
		else {
			scanOffsetEnd.setSelection(true);
		}

	}
	
	@Override
	public boolean performOk() {
		// Skips saving when loading failed, since the widgets were never created.
		if (defaultCommSettings != null) {
			applySNMPSettings();
		}
		return super.performOk();
	}
	
	private void applySNMPSettings() {
		if (defaultCommSettings.getAllowShortScanTime()) {
			defaultCommSettings.setPeriodicUpdate(scanIntervalComp.getSelection());
		}
		else {
			defaultCommSettings.setPeriodicUpdate(scanSpinner.getSelection()*60);
		}

		defaultCommSettings.setScanOffsetFromStart(scanOffsetStart.getSelection());
		// The service takes a list, so the single default settings object is wrapped in one.
		List<SNMPDeviceCommSettings> commSettings = new ArrayList<SNMPDeviceCommSettings>();
		commSettings.add(defaultCommSettings);
		deviceScannerService.setSNMPDeviceCommSettings(commSettings);
	}

}
