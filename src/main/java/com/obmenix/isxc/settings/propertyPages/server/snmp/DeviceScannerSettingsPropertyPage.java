/*
 * Shows SNMP device scanner settings in a checkbox table and lets the user edit the checked rows
 * in a dialog. createContents first loads the settings array from the scanner service under a
 * progress dialog. It then builds a filter bar, the table with its sortable columns, and the
 * select-all and edit buttons. refreshData keeps only the settings whose encoded GUID matches a
 * device the user holds bot-configuration permission on, and the same load-then-refresh path runs
 * again after an edit is confirmed. Selection and paint listeners keep the select-all box and the
 * edit button in step with the checked rows.
 */
package com.obmenix.isxc.settings.propertyPages.server.snmp;

import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.device.ui.utils.DeviceHelper;
import com.obmenix.isxc.settings.Messages;
import com.obmenix.isxc.settings.dialogs.EditDeviceScannerDialog;
import com.obmenix.isxc.settings.model.device.scanning.IDeviceScannerService;
import com.obmenix.isxc.widgetutils.comparators.GenericHostnameComparator;
import com.obmenix.isxc.widgetutils.comparators.GenericTextComparator;
import com.obmenix.isxc.widgetutils.comparators.InvertableComparator;
import com.obmenix.isxc.widgetutils.views.BaseCountableContentProvider;
import com.obmenix.isxc.widgetutils.views.ColumnViewerFilter;
import com.obmenix.isxc.widgetutils.views.CustomViewerFilterBar;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.security.Permission;
import com.ibm.icu.text.DateFormat;
import com.netbotz.device.model.devscan.SNMPDeviceCommSettings;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PropertyPage;
import org.eclipse.ui.progress.IProgressService;

public class DeviceScannerSettingsPropertyPage extends PropertyPage implements IWorkbenchPropertyPage {
	public final static String ID = "com.obmenix.isxc.settings.devicescanners";
	
	/**
	 * Unfiltered settings as returned by the scanner service. The field stays null until a load
	 * succeeds, and setupScannerColumns also reads its first entry to choose the scan-interval
	 * header.
	 */
	protected SNMPDeviceCommSettings[] snmpDeviceCommSettings;
	private IDeviceScannerService deviceScannerService;
	private CheckboxTableViewer scannerViewer;
	private IDeviceService deviceService;
	private Button editScannerButton;
	private CustomViewerFilterBar filterBar;
	
	private ScannerContentProvider contentProvider;
	/**
	 * One comparator per column, in column order; sortColumn picks the entry by the clicked
	 * column's position in the table.
	 */
	private InvertableComparator<?>[] comparators;
	private Button selectAllButton;
	
	/**
	 * Looks up both services, then fetches the settings inside the progress service. If any
	 * exception escapes, it shows an error dialog and leaves the field as it was, which is null on
	 * the first load.
	 */
	private void initModel() {
		this.deviceScannerService = PlatformUI.getWorkbench().getService(IDeviceScannerService.class);
		this.deviceService = PlatformUI.getWorkbench().getService(IDeviceService.class);
		
		//Loading the snmp comm settings can take awhile - show progress
		IProgressService progress = PlatformUI.getWorkbench().getProgressService();
		try
		{
			// The arguments fork=true and cancelable=false run the fetch off the UI thread with no
			// cancel button, while the call itself still blocks until the fetch finishes.
			progress.run(true, false, new IRunnableWithProgress()
			{
				@Override
				public void run( IProgressMonitor monitor ) throws InvocationTargetException, InterruptedException
				{
					monitor.beginTask( Messages.loadingSNMPSettings, IProgressMonitor.UNKNOWN );
					snmpDeviceCommSettings = deviceScannerService.getSNMPDeviceCommSettings();
					monitor.done();
				}
			});
		} catch (Exception e) {
			MessageDialog.openError(getShell(), Messages.error, Messages.loadingSettingsError);
		}
	}

	@Override
	protected Control createContents(Composite parent) {
		
		// This must run before the controls are built, because the column titles and the first
		// refreshData both read the loaded settings array.
		initModel(); //initialize data
		
		//set help.
		PlatformUI.getWorkbench().getHelpSystem().setHelp( parent, "com.obmenix.isxc.settings.DeviceScannerSettingsPropertyPageContextId" );
		
		Composite dialogComp = new Composite( parent, SWT.NONE );
		dialogComp.setLayout( new GridLayout( 1, false ) );
		dialogComp.setLayoutData( new GridData( SWT.FILL, SWT.CENTER, true, false ) );
		
		addScannersControls(dialogComp);
		
		//remove default and apply buttons
		noDefaultAndApplyButton();
		
		return dialogComp;
	}

	private void addScannersControls(Composite parent) {
		Composite tabComp = new Composite( parent, SWT.NONE );
		tabComp.setLayout( new GridLayout( 1, false ) );
		tabComp.setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, true ) );
		
		// Created before the table so that it sits above the table in the one-column grid.
		filterBar = new CustomViewerFilterBar( tabComp, SWT.NONE );
		
		scannerViewer = CheckboxTableViewer.newCheckList(tabComp, SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL);
		GridData gd = new GridData( SWT.FILL, SWT.FILL, true, true );
		gd.heightHint = 400;
		gd.widthHint = 600;
		scannerViewer.getTable().setLayoutData( gd );
		
		//setup the column headers and content/label providers
		contentProvider = new ScannerContentProvider();
		scannerViewer.setContentProvider( contentProvider );
		setupScannerColumns( scannerViewer );
		scannerViewer.getTable().setLinesVisible( true );
		scannerViewer.getTable().setHeaderVisible( true );
		
		filterBar.setContentProvider( contentProvider );
		filterBar.setLabelFormat( Messages.scannersShown );
		filterBar.setFilter( new ColumnViewerFilter( scannerViewer ) );
		filterBar.setViewer( scannerViewer );
		filterBar.setLayoutData( new GridData( SWT.FILL, SWT.DEFAULT, true, false ) );
		
		// Runs after the columns and filter exist, so the first input is rendered with labels and
		// can be filtered. If loading failed, this does nothing and the table starts empty.
		refreshData();
		
		//keep buttons in step with the checked rows
		scannerViewer.addSelectionChangedListener(new ISelectionChangedListener() { 
			
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				enableScannerButtons();	
				
				// The box is ticked when the checked count equals the row count, for example 4
				// checked out of 4 rows, and is cleared otherwise.
				if(scannerViewer.getCheckedElements().length == scannerViewer.getTable().getItemCount())
				{
					selectAllButton.setSelection(true);
				}
				else
				{
					selectAllButton.setSelection(false);
				}
				
			}
		});
		
		//sync state of select all button
		scannerViewer.getTable().addPaintListener(new PaintListener() {
			
			@Override
			public void paintControl(PaintEvent e) {
				syncSelectDeselectAll();			
				enableScannerButtons();
			}
		});
				
		Composite buttonsComp = new Composite( tabComp, SWT.NONE );
		buttonsComp.setLayout( new GridLayout( 2, false ) );
		buttonsComp.setLayoutData( new GridData( SWT.FILL, SWT.FILL, false, false ) );
		
		this.selectAllButton = new Button( buttonsComp, SWT.CHECK );
		this.selectAllButton.setText( Messages.selectAll );			
		this.selectAllButton.setLayoutData( new GridData( SWT.BEGINNING, SWT.CENTER, true, false ) );
		this.selectAllButton.addSelectionListener( new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Checks are written straight onto the SWT items. Because of that,
				// enableScannerButtons is called explicitly afterwards to update the edit button.
				TableItem[] items = scannerViewer.getTable().getItems();
				for(int i = 0; i < items.length; i++) {
					items[i].setChecked(selectAllButton.getSelection());
				}
				
				enableScannerButtons();
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
					
			}
		});
												
		editScannerButton = new Button(buttonsComp, SWT.PUSH);
		editScannerButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));					
		editScannerButton.setText(Messages.editScanner);
		editScannerButton.setEnabled(false);
		editScannerButton.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Gathers the element behind each checked row; the viewer stores each row's
				// settings object as the item data. Only rows present in the table, after
				// filtering, can be collected.
				List<SNMPDeviceCommSettings> snmpCommObjects = new ArrayList<SNMPDeviceCommSettings>();
				TableItem[] items = scannerViewer.getTable().getItems();
				SNMPDeviceCommSettings commObject = null;
				
				for(int i = 0; i < items.length; i++) {
					if(items[i].getChecked()) {
						commObject = (SNMPDeviceCommSettings)items[i].getData();
						snmpCommObjects.add(commObject);
					}
				}
				
				EditDeviceScannerDialog editScannerDialog = new EditDeviceScannerDialog(Display.getCurrent().getActiveShell(), snmpCommObjects);
				// The settings are reloaded and the table rebuilt only when the dialog closes with
				// OK; cancelling leaves the table as it is.
				if(editScannerDialog.open() == Window.OK) {
					
					//Gathering the scanner objects for refresh can take awhile.
					IProgressService progress = PlatformUI.getWorkbench().getProgressService();
					try
					{
						progress.run(true, false, new IRunnableWithProgress()
						{
							@Override
							public void run( IProgressMonitor monitor ) throws InvocationTargetException, InterruptedException
							{
								monitor.beginTask( Messages.loadingSNMPSettings, IProgressMonitor.UNKNOWN );
								snmpDeviceCommSettings = deviceScannerService.getSNMPDeviceCommSettings();
								monitor.done();
							}
						});
					} catch (Exception e1) {
						MessageDialog.openError(getShell(), Messages.error, Messages.loadingSettingsError);
					}
					// This runs even if the reload failed, in which case the table is rebuilt from
					// the previously loaded array.
					refreshData();
				}
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				
			}
		});
	}
	
	/**
	 * The result is true only when there is at least one row and no row is unchecked. For example,
	 * 3 rows with 2 checked gives false, and 0 rows gives false.
	 */
	private void syncSelectDeselectAll() {
		boolean foundSelectedItem = true;
		TableItem[] tableItems = scannerViewer.getTable().getItems(); 
		
		if (tableItems.length > 0) {
			for(int i = 0; i < tableItems.length; i++)
			{
				if(!tableItems[i].getChecked())
				{
					foundSelectedItem = false;
					break;
				}
			}
		}
		else {
			foundSelectedItem = false;
		}
	
		// don't fire selection from here
		this.selectAllButton.setSelection( foundSelectedItem );
	}

	private void refreshData() {
		// When the settings were never loaded, the viewer keeps whatever input it already has.
		if(snmpDeviceCommSettings != null) {
		
			List<SNMPDeviceCommSettings> commSettingsList = new ArrayList<SNMPDeviceCommSettings>();
			
			//We want only the scanners of the devices the user has permissions on.
			IDeviceService deviceService = PlatformUI.getWorkbench().getService(IDeviceService.class);
			// Only devices on which the user has bot-configuration permission count. If this
			// returns null, the table is set to an empty list.
			Collection<Device> devices = deviceService.getAllDevicesWithPerm(new Permission[]{Permission.PERM_BOT_CONFIG});
			
			if(devices != null) {
				// Nested scan over settings × devices. The break after the first match adds each
				// setting at most once, even if several devices share its GUID.
				for(SNMPDeviceCommSettings commSettings: snmpDeviceCommSettings) {
					for(Device device: devices) {
						if(commSettings.getEncGUID().equals(device.getId())) {
							commSettingsList.add(commSettings);
							break;
						}
					}
				}
			}
			
			this.scannerViewer.setInput( commSettingsList );
		}
	}
	
	/**
	 * Enables the edit button when at least one row is checked, stopping at the first checked row
	 * found.
	 */
	private void enableScannerButtons()
	{
		boolean enableEditScannerButton = false;
		final TableItem[] items = this.scannerViewer.getTable().getItems();
		
		for(int i = 0; i < items.length; i++) {
			if(items[i].getChecked()) {
				enableEditScannerButton = true;
				break;
			}
		}
		// This method runs on every paint, so the button is only touched when its state actually
		// differs.
		if (this.editScannerButton.getEnabled() != enableEditScannerButton)
		{
			this.editScannerButton.setEnabled( enableEditScannerButton );
		}
	}
	
	/**
	 * Builds one TableViewerColumn per label provider, taking the title, width and comparator at
	 * the same position in their arrays. The arrays must therefore stay in the same column order.
	 */
	protected void setupScannerColumns(final TableViewer viewer)	{
		final ColumnLabelProvider[] clps =	{
				new ScannerHostnameLabelProvider(),
				new DeviceTypeLabelProvider(),
				new LocationLabelProvider(),
				new ProtocolLabelProvider(),
				new PortLabelProvider(),
				new ScanIntervalLabelProvider(),
				new TimeoutLabelProvider(),
				new RetriesLabelProvider(),
				new LastScantimeLabelProvider()
			};
		
		final String[] titles;
		// The header unit follows only the first setting's allowShortScanTime flag. If that flag
		// is true, the interval column is titled in seconds; otherwise in minutes.
		if (snmpDeviceCommSettings != null && (snmpDeviceCommSettings.length > 0) && snmpDeviceCommSettings[0].getAllowShortScanTime())
		{
			titles = new String[] {
					Messages.scannerIpAddress,
					Messages.deviceType,
					Messages.location,
					Messages.snmpProtocol,
					Messages.portColumnLabel,
					Messages.scannerScanIntervalSeconds,
					Messages.timeoutLabel,
					Messages.scannerRetriesLabel,
					Messages.lastScanTime
				};
		}
		else // scan interval is shown in minutes
		{
			titles = new String[] {
					Messages.scannerIpAddress,
					Messages.deviceType,
					Messages.location,
					Messages.snmpProtocol,
					Messages.portColumnLabel,
					Messages.scanInterval,
					Messages.timeoutLabel,
					Messages.scannerRetriesLabel,
					Messages.lastScanTime
				};
		}
		final int[] widths = { 150, 100, 150, 75, 50, 75, 50, 50, 50, 150 };
		
		comparators = new InvertableComparator<?>[] {
				new GenericHostnameComparator(clps[0]),
				new GenericTextComparator(clps[1]),
				new GenericTextComparator(clps[2]),
				new GenericTextComparator(clps[3]),
				new GenericTextComparator(clps[4]),
				new GenericTextComparator(clps[5]),
				new GenericTextComparator(clps[6]),
				new GenericTextComparator(clps[7]),
				new GenericTextComparator(clps[8])
		};
		for ( int i = 0; i < clps.length; i++)
		{
			final ColumnLabelProvider columnLabelProvider = clps[i];
			final String title = titles[i];
			
			final TableViewerColumn tvc = new TableViewerColumn( viewer, SWT.LEFT );		 
			tvc.setLabelProvider(columnLabelProvider);
			tvc.getColumn().setText(title);
			tvc.getColumn().setWidth(widths[i]);
			
			tvc.getColumn().addSelectionListener( new SelectionAdapter()
			{
				@Override
				public void widgetSelected( SelectionEvent e )
				{
					sortColumn( tvc.getColumn() );
				}
			});
		}		
	}
	
	/**
	 * Clicking the current sort column flips its direction; clicking a different column makes it
	 * the sort column and starts at DOWN. For example, Port gives DOWN, Port again gives UP, then
	 * Location gives DOWN. The comparator is installed on the content provider and the viewer is
	 * refreshed to reorder. If the column is not found, index 0 is used.
	 */
	private void sortColumn( final TableColumn column )
	{
		final Table table = this.scannerViewer.getTable();
		final TableColumn sortColumn = table.getSortColumn();
		
		int sortColumnIndex = 0;
		final TableColumn[] columns = table.getColumns();
		for ( int i = 0; i < columns.length; i++ )
		{
			if ( columns[i].equals( column ) )
			{
				sortColumnIndex = i;
				break;
			}
		}
		
		int dir = table.getSortDirection();
		if (sortColumn == column)
		{
			dir = dir == SWT.UP ? SWT.DOWN: SWT.UP;
		}
		else
		{
			table.setSortColumn( column );
			dir = SWT.DOWN;
		}
		
		final InvertableComparator<?> comparator = this.comparators[sortColumnIndex];
		comparator.setSortDirection( dir );
		table.setSortDirection( dir );
		this.contentProvider.setComparator( comparator );
		this.scannerViewer.refresh();
	}
	
	/**
	 * This class is non-static because it reads the page's deviceService to look up the device by
	 * its encoded GUID. A setting without a GUID shows an empty cell.
	 */
	private class DeviceTypeLabelProvider extends ColumnLabelProvider {
	
		public DeviceTypeLabelProvider() {
			super();
		}
		
		@Override
		public String getText(Object element) {
			String text = "";
			
			if(element instanceof SNMPDeviceCommSettings) {
				String encId = ((SNMPDeviceCommSettings)element).getEncGUID();
				if(encId != null) {
					text = deviceService.getDevice(encId).getTypeLabel();
				}
			}
			
			return text;
		}
	}
	/**
	 * The host is shown only for settings that carry an encoded GUID; any other setting shows an
	 * empty cell.
	 */
	private static class ScannerHostnameLabelProvider extends ColumnLabelProvider {
	
		public ScannerHostnameLabelProvider() {
			super();
		}
		
		@Override
		public String getText(Object element) {
			String text = "";
			
			if(element instanceof SNMPDeviceCommSettings) {
				String encId = ((SNMPDeviceCommSettings)element).getEncGUID();
				if(encId != null) {
					text = ((SNMPDeviceCommSettings)element).getHost();
				}
			}
			
			return text;
		}
	}
	
	/**
	 * This class is non-static because it resolves the device through deviceService and then
	 * formats its location with DeviceHelper.
	 */
	private class LocationLabelProvider extends ColumnLabelProvider {
	
		public LocationLabelProvider() {
			super();
		}
		
		@Override
		public String getText(Object element) {
			String text = "";
			
			if(element instanceof SNMPDeviceCommSettings) {
				String encId = ((SNMPDeviceCommSettings)element).getEncGUID();
				if(encId != null) {
					text = DeviceHelper.getLocation(deviceService.getDevice(encId));
				}
			}
			
			return text;
		}
	}
	
	/**
	 * An empty v3 user name is labelled as SNMP v1, and any non-empty name as v3.
	 */
	private static class ProtocolLabelProvider extends ColumnLabelProvider {
	
		public ProtocolLabelProvider() {
			super();
		}
		
		@Override
		public String getText(Object element) {
			String text = "";
			
			if(element instanceof SNMPDeviceCommSettings) {
				String v3User = ((SNMPDeviceCommSettings)element).getV3User();
				
				if(v3User.isEmpty()) {
					text = Messages.snmpV1;
				}
				else {
					text = Messages.snmpV3;
				}
			}
			
			return text;
		}
	}
	
	private static class PortLabelProvider extends ColumnLabelProvider {
	
		public PortLabelProvider() {
			super();
		}
		
		@Override
		public String getText(Object element) {
			String text = "";
			
			if(element instanceof SNMPDeviceCommSettings) {
				text = Integer.toString(((SNMPDeviceCommSettings)element).getPort());
			}
			
			return text;
		}
	}
	
	private static class TimeoutLabelProvider extends ColumnLabelProvider
	{
		@Override
		public String getText(final Object element)
		{
			String text = "";
			
			if (element instanceof SNMPDeviceCommSettings)
			{
				text = Integer.toString( ((SNMPDeviceCommSettings) element).getTimeout() );
			}
			
			return text;
		}
	}
	
	private static class RetriesLabelProvider extends ColumnLabelProvider
	{
		@Override
		public String getText(final Object element)
		{
			String text = "";
			
			if (element instanceof SNMPDeviceCommSettings)
			{
				text = Integer.toString( ((SNMPDeviceCommSettings) element).getRetries() );
			}
			
			return text;
		}
	}
	
	private static class LastScantimeLabelProvider extends ColumnLabelProvider
	{
		@Override
		public String getText(final Object element)
		{
			String text = "";
			
			if (element instanceof SNMPDeviceCommSettings)
			{
				// A value of 0 shows the "never" text. Any other value is treated as milliseconds
				// since the epoch and formatted with ICU's default date-time style for the current
				// locale.
				final long lastScanTime = ((SNMPDeviceCommSettings) element).getLastScanTime();
				if ( 0 == lastScanTime )
				{
					text = Messages.lastScanNever;
				}
				else
				{
					final Date date = new Date( lastScanTime );
					final DateFormat df = DateFormat.getDateTimeInstance();
					text = df.format( date );
				}
			}
			
			return text;
		}
	}
	
	private static class ScanIntervalLabelProvider extends ColumnLabelProvider
	{
		@Override
		public String getText(final Object element)
		{
			String text = "";
			
			if (element instanceof SNMPDeviceCommSettings)
			{
				// A value of 0 shows the default-interval text. When short scan times are allowed,
				// the raw value is shown in seconds; otherwise it is shown in whole minutes by
				// integer division, so 150 becomes 2 and 59 becomes 0.
				final int val = ((SNMPDeviceCommSettings) element).getPeriodicUpdate();
				final boolean allowShortScanTime = ((SNMPDeviceCommSettings) element).getAllowShortScanTime();
				if (val == 0)
				{
					text = Messages.scannerDefaultInterval;
				}
				else if (allowShortScanTime)
				{
					text = Integer.toString(val);
				}
				else
				{
					int minutes = val / 60;
					text = Integer.toString(minutes);
				}
			}
			
			return text;
		}
	}
	
	/**
	 * Serves the viewer from filteredInput rather than from the raw input, so rows hidden by the
	 * filter bar never become table items.
	 */
	private static class ScannerContentProvider extends BaseCountableContentProvider	implements IStructuredContentProvider
	{
		public ScannerContentProvider()
		{
			// Starts with an empty list so getElements can build an array before any filtering has
			// happened.
			this.filteredInput = new ArrayList<Object>();
		}
		
		@Override
		public Object[] getElements(Object inputElement)
		{
			if (inputElement instanceof Collection<?>)
			{
				// Stores the collection as the current input and calls dataChanged before copying
				// filteredInput into the array the viewer shows.
				input = (Collection<?>)inputElement;
				dataChanged();
				return filteredInput.toArray(new Object[] {});
			}
			return null;
		}
		
		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
		{
			@SuppressWarnings("unchecked")
			List<Object> l = (List<Object>)newInput;
			input = l;
			viewer.refresh();
		}		
		
		@Override
		public void dispose()
		{
		}
	}
}
