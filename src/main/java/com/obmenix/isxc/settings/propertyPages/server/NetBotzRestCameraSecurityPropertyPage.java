/*
 * Shows the REST communication settings of camera scanners in a checkable, sortable, filterable
 * table and lets the user edit the checked rows in a dialog. The settings map is loaded from the
 * device settings service inside a progress dialog, and its entries become the rows of a checkbox
 * table viewer through a content provider that holds the current comparator. Each row is a map
 * entry: label providers read port, SSL and verify mode from the value, and resolve the key
 * through the device service to show hostname, location and last poll time. Clicking a column
 * header picks that column's comparator and flips the sort direction. The select-all check box and
 * the edit button are resynchronised on selection changes, on select-all clicks and on every table
 * repaint; after the edit dialog returns OK the whole map is fetched again and the table input is
 * reset.
 */
package com.obmenix.isxc.settings.propertyPages.server;

import com.obmenix.isxc.device.model.device.IDeviceHelperService;
import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.settings.Messages;
import com.obmenix.isxc.settings.dialogs.EditRestSecuritySettingsDialog;
import com.obmenix.isxc.settings.model.device.IDeviceSettingsService;
import com.obmenix.isxc.widgetutils.comparators.GenericHostnameComparator;
import com.obmenix.isxc.widgetutils.comparators.GenericTextComparator;
import com.obmenix.isxc.widgetutils.comparators.InvertableComparator;
import com.obmenix.isxc.widgetutils.views.BaseCountableContentProvider;
import com.obmenix.isxc.widgetutils.views.ColumnViewerFilter;
import com.obmenix.isxc.widgetutils.views.CustomViewerFilterBar;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.devices.Pod;
import com.obmenix.varlib.model.devices.RestCommSettings;
import com.obmenix.varlib.model.devices.SslCertificateVerifyMode;
import com.ibm.icu.text.DateFormat;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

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

/**
 * Property page for the REST security settings of NetBotz camera scanners.
 *
 */
public class NetBotzRestCameraSecurityPropertyPage extends
		PropertyPage implements IWorkbenchPropertyPage {

	/**
	 * Public identifier for the page; nothing in this class reads it.
	 */
	public static final String ID = "com.obmenix.isxc.settings.netbotzrestcamerasecurity"; //$NON-NLS-1$

	private IDeviceSettingsService deviceSettingsService;
	private IDeviceService deviceService;
	private IDeviceHelperService deviceHelperService;
	/**
	 * Keys are passed to the device service as device keys and values are the settings shown in
	 * each row; stays null until a load succeeds and is replaced as a whole after each edit.
	 */
	private Map<String,RestCommSettings> restCommSettingsMap;

	private CheckboxTableViewer securitySettingsViewer;
	private CustomViewerFilterBar filterBar;
	private SecuritySettingsContentProvider contentProvider;
	/**
	 * One comparator per column, in the same order the columns are created, so the column index
	 * found in sortColumn selects the matching comparator.
	 */
	private InvertableComparator<?>[] comparators;

	private Button selectAllButton;
	private Button editSettingsButton;

	/**
	 * Looks up the three workbench services, then fetches the settings with fork true and
	 * cancelable false, so the user sees a progress dialog but cannot cancel it.
	 */
	private void initModel() {
		deviceSettingsService = PlatformUI.getWorkbench().getService(IDeviceSettingsService.class);
		deviceService = PlatformUI.getWorkbench().getService(IDeviceService.class);
		deviceHelperService = PlatformUI.getWorkbench().getService(IDeviceHelperService.class);
		IProgressService progress = PlatformUI.getWorkbench().getProgressService();
		try {
			progress.run(true, false, new IRunnableWithProgress() {
				@Override
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					monitor.beginTask(Messages.loadingNetbotzSecuritySettings, IProgressMonitor.UNKNOWN);
					// Runs on the forked thread; refreshData reads the field only after
					// progress.run has returned.
					restCommSettingsMap = deviceSettingsService.getRestCommSettings();
					monitor.done();
				}
			});
		} catch (Exception e) {
			// Catches the InvocationTargetException and InterruptedException the runnable may
			// throw, plus any runtime exception; the map keeps its old value, which is null on
			// first load, so the table stays empty.
			MessageDialog.openError(getShell(), Messages.error, Messages.loadingSettingsError);
		}
	}

	@Override
	protected Control createContents(Composite parent) {
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.obmenix.isxc.settings.NetBotzRestCameraSecurityPropertyPageContextId");
		// Must run before addSecuritySection, because refreshData there sets the viewer input only
		// when the map is already loaded.
		initModel();
		Composite dialogComp = new Composite(parent, SWT.NONE);
		dialogComp.setLayout(new GridLayout(1, false));
		dialogComp.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		addSecuritySection(dialogComp);

		// make sure there is no top button area
		noDefaultAndApplyButton();
		return dialogComp;
	}

	/**
	 * Builds the filter bar, the checkbox table with its columns and content provider, loads the
	 * first data, then adds listeners and the two buttons. The listeners use selectAllButton and
	 * editSettingsButton, which are created further down, so they depend on table events arriving
	 * only after this method has finished.
	 */
	private void addSecuritySection(Composite parent){
		Composite comp = new Composite(parent, SWT.NONE);
		comp.setLayout(new GridLayout(1, false));
		comp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		filterBar = new CustomViewerFilterBar(comp, SWT.NONE);

		// newCheckList gives the table the SWT.CHECK style, so every row carries its own check
		// box.
		securitySettingsViewer = CheckboxTableViewer.newCheckList(comp, SWT.FULL_SELECTION|SWT.BORDER|SWT.V_SCROLL);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		// Size hints in pixels for the table's preferred size inside the grid.
		gd.heightHint = 400;
		gd.widthHint = 600;
		securitySettingsViewer.getTable().setLayoutData(gd);

		contentProvider = new SecuritySettingsContentProvider();
		securitySettingsViewer.setContentProvider(contentProvider);
		setupColumns(securitySettingsViewer);
		securitySettingsViewer.getTable().setLinesVisible(true);
		securitySettingsViewer.getTable().setHeaderVisible(true);
		
		// The filter bar shares the viewer's content provider instance and uses the scannersShown
		// format for its count label.
		filterBar.setContentProvider(contentProvider);
		filterBar.setLabelFormat(Messages.scannersShown);
		filterBar.setFilter(new ColumnViewerFilter(securitySettingsViewer));
		filterBar.setViewer(securitySettingsViewer);
		filterBar.setLayoutData(new GridData(SWT.FILL, SWT.DEFAULT, true, false));

		// Fills the table before the listeners below are attached.
		refreshData();

		// Add listener for checkbox selection and deselections
		securitySettingsViewer.addSelectionChangedListener(new ISelectionChangedListener(){

			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				// Updated first so the edit button follows the new checked set before the
				// select-all box is synced.
				enableButtons();
				// check if all elements are selected/deselected in the table based on the number of checked elements
				// sync with the select/deselect all button
				if(securitySettingsViewer.getCheckedElements().length == securitySettingsViewer.getTable().getItemCount()){
					selectAllButton.setSelection(true);
				} else {
					selectAllButton.setSelection(false);
				}
			}});

		// Need to enable/disable the edit button when the table is redrawn.
		securitySettingsViewer.getTable().addPaintListener(new PaintListener(){
			@Override
			public void paintControl(PaintEvent e) {
				// Repaints follow changes that do not reach the selection listener, such as
				// setInput, sort refreshes and the select-all loop, so both controls are
				// recomputed here.
				syncSelectDeselectAll();
				enableButtons();
			}});

		Composite buttonsComp = new Composite(comp, SWT.NONE);
		buttonsComp.setLayout(new GridLayout(2, false));
		buttonsComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));

		selectAllButton = new Button(buttonsComp, SWT.CHECK);
		selectAllButton.setText(Messages.selectAll);
		selectAllButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, false));
		selectAllButton.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Works on TableItems, so only rows currently in the table are checked or
				// unchecked; setting checks this way fires no listener, hence the explicit
				// enableButtons call.
				TableItem[] items = securitySettingsViewer.getTable().getItems();
				for(int i=0; i<items.length; i++){
					items[i].setChecked(selectAllButton.getSelection());
				}
				enableButtons();
			}});

		editSettingsButton = new Button(buttonsComp, SWT.PUSH);
		editSettingsButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		editSettingsButton.setText(Messages.editNetbotzSecuritySettingsButton);
		editSettingsButton.setEnabled(false);
		editSettingsButton.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Checked elements are the map entries given as input, so each one is cast back to
				// a String key and a settings value; the new map holds only the checked rows and
				// is what the dialog receives.
				Object[] selectedElements = securitySettingsViewer.getCheckedElements();
				Map<String, RestCommSettings> selectedCommSettingsMap = new HashMap<String, RestCommSettings>();
				for(Object element:selectedElements){
					if(element instanceof Map.Entry){
						selectedCommSettingsMap.put((String)((Entry<?, ?>) element).getKey(),(RestCommSettings)((Entry<?, ?>) element).getValue());
					}
				}
				EditRestSecuritySettingsDialog editDialog = new EditRestSecuritySettingsDialog(Display.getCurrent().getActiveShell(), selectedCommSettingsMap);
				if(editDialog.open() == Window.OK){
					// On OK the full map is fetched again from the service, rather than reusing
					// the edited objects, so the table shows what the service now holds.
					IProgressService progress = PlatformUI.getWorkbench().getProgressService();
					try {
						progress.run(true, false, new IRunnableWithProgress() {
							@Override
							public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
								monitor.beginTask(Messages.loadingNetbotzSecuritySettings, IProgressMonitor.UNKNOWN);
								restCommSettingsMap = deviceSettingsService.getRestCommSettings();
								monitor.done();
							}
						});
					} catch (Exception e1) {
						// If the reload fails the old map stays, and refreshData below still
						// resets the input from it.
						MessageDialog.openError(getShell(), Messages.error, Messages.loadingSettingsError);
					}
					refreshData();
				}
			}});
	}

	/**
	 * Checks the select all check box only if the table is not empty and every device is checked
	 */
	private void syncSelectDeselectAll(){
		// Starts true and becomes false at the first unchecked item or when the table is empty;
		// for example items checked, unchecked give false, and no items give false.
		boolean foundSelectedItem = true;
		TableItem[] tableItems = securitySettingsViewer.getTable().getItems();
		if(tableItems.length > 0){
			for(int i=0;i<tableItems.length;i++){
				if(!tableItems[i].getChecked()){
					foundSelectedItem = false;
					break;
				}
			}
		}else{
			foundSelectedItem = false;
		}
		selectAllButton.setSelection(foundSelectedItem);
	}

	/**
	 * Disables edit button if the table is empty or no device has been selected
	 */
	private void enableButtons() {
		// True as soon as one item is checked; for example three items with only the last checked
		// still enable the button.
		boolean enableEditButton = false;
		TableItem[] items = securitySettingsViewer.getTable().getItems();
		for(int i=0; i<items.length; i++){
			if(items[i].getChecked()){
				enableEditButton = true;
				break;
			}
		}
		// The button is touched only when its state differs, since this runs on every table
		// repaint.
		if (editSettingsButton.getEnabled() != enableEditButton) {
			editSettingsButton.setEnabled(enableEditButton);
		}
	}

	/**
	 * The label providers, titles, widths and comparators are parallel arrays indexed by column,
	 * so adding a column needs an entry in each at the same position.
	 */
	private void setupColumns(TableViewer viewer) {
		// set up columns
		ColumnLabelProvider[] clps = {
				new DeviceHostnameLabelProvider(),
				new LocationLabelProvider(),
				new VerifyModeLabelProvider(),
				new SSLLabelProvider(),
				new PortLabelProvider(),
				new LastScanTimeProvider()
		};

		String [] titles = {
				Messages.scannerIpAddress,
				Messages.location,
				Messages.sslVerifyOptions,
				Messages.useSSL,
				Messages.portColumnLabel,
				Messages.lastScanTime
		};

		// Column widths in pixels, matched by index to the titles above.
		int[] widths = {150,150,200,60,60,200};

		// Create comparators array.
		@SuppressWarnings("unchecked")
		InvertableComparator<ColumnLabelProvider>[] tmpComparators = new InvertableComparator[] {
				new GenericHostnameComparator(clps[0]),
				new GenericTextComparator(clps[1]),
				new GenericTextComparator(clps[2]),
				new GenericTextComparator(clps[3]),
				new GenericTextComparator(clps[4]),
				new GenericTextComparator(clps[5])
		};

		for (int i = 0; i < clps.length; i++) {
			ColumnLabelProvider columnLabelProvider = clps[i];
			final String title = titles[i];

			final TableViewerColumn tvc = new TableViewerColumn(viewer, SWT.LEFT);
			tvc.setLabelProvider(columnLabelProvider);
			tvc.getColumn().setText(title);
			tvc.getColumn().setWidth(widths[i]);
			// tvc is final so the listener can pass its own column to sortColumn.
			tvc.getColumn().addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					sortColumn(tvc.getColumn());
				}
			});
		}

		comparators = tmpComparators;
	}

	/**
	 * Clicking the current sort column flips the direction between UP and DOWN; clicking any other
	 * column makes it the sort column and starts at DOWN. For example, clicking Port three times
	 * gives DOWN, UP, DOWN.
	 */
	private void sortColumn(TableColumn column) {
		Table table = securitySettingsViewer.getTable();
		TableColumn sortColumn = table.getSortColumn();

		// Stays 0, the first column, if the clicked column is not found among the table's columns.
		int sortColumnIndex = 0;
		TableColumn[] columns = table.getColumns();
		for (int i = 0; i < columns.length; i++) {
			if (columns[i].equals(column)) {
				sortColumnIndex = i;
				break;
			}
		}
		
		int dir = table.getSortDirection();
		if (sortColumn == column) {
			dir = (dir == SWT.UP) ? SWT.DOWN : SWT.UP;
		} else {
			table.setSortColumn(column);
			dir = SWT.DOWN;
		}

		final InvertableComparator<?> comparator = comparators[sortColumnIndex];
		comparator.setSortDirection(dir);
		table.setSortDirection(dir);
		// The refresh makes the viewer call getElements again, which rebuilds filteredInput
		// through dataChanged with the comparator set here.
		contentProvider.setComparator(comparator);
		securitySettingsViewer.refresh();
	}

	/**
	 * Copies the entries into a new list on each call, so the viewer input is always a List, which
	 * inputChanged casts to. A null map leaves the current input unchanged.
	 */
	private void refreshData() {
		if(restCommSettingsMap!=null){
			List<Map.Entry<String,RestCommSettings>> commSettingsEntryList = new ArrayList<Map.Entry<String,RestCommSettings>>(restCommSettingsMap.entrySet());
			securitySettingsViewer.setInput(commSettingsEntryList);
		}
	}

	/**
	 * Custom content provider that provides sorting support.
	 */
	private static class SecuritySettingsContentProvider extends BaseCountableContentProvider implements IStructuredContentProvider {
		public SecuritySettingsContentProvider() {
			// Starts empty, so getElements returns an empty array until dataChanged fills it.
			filteredInput = new ArrayList<Object>();
		}

		//cannot assume that the input element will be a simple type 
		//that can be cast as a collection. have to check
		@SuppressWarnings("unchecked")
		@Override
		public Object[] getElements(Object inputElement) {
			// Any collection is accepted as input; other inputs, including null, make this return
			// null instead of an array.
			if (inputElement instanceof Collection<?>) {
				input = (Collection<Object>) inputElement;
				dataChanged();
				return filteredInput.toArray(new Object[0]);
			}
			return null;
		}

		@SuppressWarnings("unchecked")
		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			// The cast holds for the ArrayList that refreshData passes; a null new input casts
			// without error and clears input.
			input = (List<Object>) newInput;
			viewer.refresh();
		}
		
		@Override
		public void dispose() {
		}
	}

	/**
	 * Resolves the entry's key to a Device on each call, so the key must be a String device key.
	 */
	private class DeviceHostnameLabelProvider extends ColumnLabelProvider {
		@Override
		public String getText(Object element) {
			String text = ""; //$NON-NLS-1$
			if (element instanceof Entry<?,?>) {
				Object obj = ((Entry<?, ?>) element).getValue();
				if(obj instanceof RestCommSettings){
					Device device = deviceService.getDevice((String)((Entry<?, ?>) element).getKey());
					text = deviceHelperService.getHostname(device);
				}
			}
			return text;
		}
	}

	private class LocationLabelProvider extends ColumnLabelProvider {
		@Override
		public String getText(Object element) {
			String text = ""; //$NON-NLS-1$
			if (element instanceof Entry<?,?>) {
				Object obj = ((Entry<?, ?>) element).getValue();
				if(obj instanceof RestCommSettings){
					Device device = deviceService.getDevice((String)((Entry<?, ?>) element).getKey());
					text = deviceHelperService.getLocation(device);
				}
			}
			return text;
		}
	}

	private static class VerifyModeLabelProvider extends ColumnLabelProvider {
		/**
		 * Only the three verify modes put in the constructor have text; any other mode gives null.
		 */
		private Map<SslCertificateVerifyMode, String> sslStringMap;

		public VerifyModeLabelProvider() {
			sslStringMap = new HashMap<SslCertificateVerifyMode, String>();
			sslStringMap.put(SslCertificateVerifyMode.VERIFY_NONE,Messages.sslNoVerification);
			sslStringMap.put(SslCertificateVerifyMode.VERIFY_CERTIFICATE,Messages.sslVerifyCertificate);
			sslStringMap.put(SslCertificateVerifyMode.VERIFY_CERTIFICATE_AND_HOSTNAME,Messages.sslVerifyCertificateAndHostname);
		}

		@Override
		public String getText(Object element) {
			String text = ""; //$NON-NLS-1$
			if (element instanceof Entry<?,?>) {
				Object obj = ((Entry<?, ?>) element).getValue();
				if(obj instanceof RestCommSettings){
					// A null mode, or one missing from the map, makes the label null instead of
					// empty.
					text = sslStringMap.get(((RestCommSettings)obj).getSslVerifyMode());
				}
			}
			return text;
		}
	}

	private static class SSLLabelProvider extends ColumnLabelProvider {
		@Override
		public String getText(Object element) {
			String text = ""; //$NON-NLS-1$
			if (element instanceof Entry<?,?>) {
				Object obj = ((Entry<?, ?>) element).getValue();
				if(obj instanceof RestCommSettings){
					text = ((RestCommSettings)obj).isSsl() ? Messages.yes : Messages.no;
				}
			}
			return text;
		}
	}
	
	private static class PortLabelProvider extends ColumnLabelProvider {
		@Override
		public String getText(Object element) {
			String text = ""; //$NON-NLS-1$
			if (element instanceof Entry<?,?>) {
				Object obj = ((Entry<?, ?>) element).getValue();
				if(obj instanceof RestCommSettings){
					// The port is shown in decimal, for example 443 becomes "443".
					text = Integer.toString(((RestCommSettings)obj).getPort());
				}
			}
			return text;
		}
	}

	/**
	 * Only devices that are Pods show a time; for other devices the cell stays empty. A poll time
	 * of 0 is shown as never, and any other value is treated as milliseconds since the epoch and
	 * formatted with ICU's default date-time style for the default locale.
	 */
	private class LastScanTimeProvider extends ColumnLabelProvider {
		@Override
		public String getText(Object element) {
			String text = ""; //$NON-NLS-1$
			if (element instanceof Entry<?,?>) {
				Object obj = ((Entry<?, ?>) element).getValue();
				if(obj instanceof RestCommSettings){
					Device device = deviceService.getDevice((String)((Entry<?, ?>) element).getKey());
					if(device instanceof Pod){
						long lastScanTime = ((Pod)device).getLastCameraPollTime();
						if(lastScanTime == 0){
							text = Messages.lastScanNever;
						} else {
							Date date = new Date(lastScanTime);
							DateFormat df = DateFormat.getDateTimeInstance();
							text = df.format(date);
						}
					}
				}
			}
			return text;
		}
	}
}
