/*
 * Builds a checkable, filterable table of Modbus slave device mappings with six sortable columns,
 * and reports the enclosure IDs of the checked rows as copy targets. The table, a filter bar
 * sharing its content provider, and a select-all box are placed in a new composite under the
 * parent passed in. A selection listener and the select-all button both keep the select-all box
 * and the owner's OK button in step with the checks, and OK is enabled only while at least one row
 * is checked. That coupling starts only after setOkButton is called; until then, null checks skip
 * the button.
 */
package com.obmenix.isxc.settings.dialogs.bms;

import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.settings.Messages;
import com.obmenix.isxc.settings.dialogs.bms.contentproviders.DeviceContentProvider;
import com.obmenix.isxc.settings.dialogs.bms.labelproviders.HostnameLabelProvider;
import com.obmenix.isxc.settings.dialogs.bms.labelproviders.LocationLabelProvider;
import com.obmenix.isxc.settings.dialogs.bms.labelproviders.ModelLabelProvider;
import com.obmenix.isxc.settings.dialogs.bms.labelproviders.ParentDeviceLabelProvider;
import com.obmenix.isxc.settings.dialogs.bms.labelproviders.SlaveAddressLabelProvider;
import com.obmenix.isxc.settings.dialogs.bms.labelproviders.TypeLabelProvider;
import com.obmenix.isxc.settings.dialogs.bms.sorters.SlaveAddressSorter;
import com.obmenix.isxc.widgetutils.sorters.AbstractInvertableViewerSorter;
import com.obmenix.isxc.widgetutils.sorters.GenericTextSorter;
import com.obmenix.isxc.widgetutils.sorters.TableSortSelectionListener;
import com.obmenix.isxc.widgetutils.views.ColumnViewerFilter;
import com.obmenix.isxc.widgetutils.views.CustomViewerFilterBar;
import com.obmenix.varlib.model.modbusslave.ModbusSlaveDeviceMapping;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.PlatformUI;

public class ChooseDestinationDevicesComposite extends Composite {

	private final Composite theParent;
	private CustomViewerFilterBar filterBar;
	private final DeviceContentProvider theDeviceContentProvider = new DeviceContentProvider();
	private final List<ModbusSlaveDeviceMapping> deviceMaps;
	private CheckboxTableViewer deviceViewer;
	private Button selectAll;
	/**
	 * Package-visible and set after construction through setOkButton; every use is guarded against
	 * null.
	 */
	Button theOkButton;
	private final IDeviceService deviceService;

	public ChooseDestinationDevicesComposite(Composite parent, List<ModbusSlaveDeviceMapping> aDeviceMapList) {
		super(parent, SWT.NONE);
		theParent = parent;
		deviceMaps = aDeviceMapList;
		// Looked up before createControls runs, since the parent device column's label provider is
		// built with it.
		deviceService =  PlatformUI.getWorkbench().getService(IDeviceService.class);
		createControls();
	}

	private void createControls() {
		Composite pageArea = new Composite(theParent, SWT.NONE);
		pageArea.setLayout(new GridLayout(1, false));
		pageArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
	
		filterBar = new CustomViewerFilterBar(pageArea, SWT.NONE); 
		deviceViewer = CheckboxTableViewer.newCheckList(pageArea, SWT.MULTI|SWT.FULL_SELECTION|SWT.BORDER|SWT.V_SCROLL);
		
    	deviceViewer.getTable().setLinesVisible(true);
    	deviceViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    	deviceViewer.setContentProvider(theDeviceContentProvider);
		deviceViewer.getTable().setHeaderVisible(true);
		
		deviceViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				// Select-all is ticked when the checked count equals the row count: with 5 rows, 5
				// checked ticks it and 4 checked clears it. With no rows both counts are 0, so it
				// is ticked.
				if(deviceViewer.getCheckedElements().length == deviceViewer.getTable().getItemCount()) {
					selectAll.setSelection(true);
				}
				else {
					selectAll.setSelection(false);
				}

				
				if(theOkButton != null) {
					theOkButton.setEnabled((deviceViewer.getCheckedElements().length > 0));
				}
			}
		});
		
		// The filter bar works on the same viewer and shares its content provider instance.
		filterBar.setFilter(new ColumnViewerFilter(deviceViewer));
		filterBar.setViewer(deviceViewer);
		filterBar.setContentProvider(theDeviceContentProvider);
		filterBar.setLayoutData(new GridData(SWT.FILL, SWT.DEFAULT, true, false));

		setupDeviceColumns(deviceViewer);

		// The caller's list becomes the viewer input; the content provider set above turns it into
		// rows.
		deviceViewer.setInput(deviceMaps);
		
		selectAll = new Button(pageArea, SWT.CHECK);
		selectAll.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		selectAll.setText(Messages.selectAll);
		
		selectAll.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				// Checks are set on the table items directly, and the OK button's state is set
				// here from the select-all state.
				TableItem[] items = deviceViewer.getTable().getItems();
				
				for(int i = 0; i < items.length; i++) {
					items[i].setChecked(selectAll.getSelection());
				}
				if(theOkButton != null) {
					theOkButton.setEnabled(selectAll.getSelection());
				}
			}
			public void widgetDefaultSelected(SelectionEvent e) { /*do nothing*/
			}
		});
	
	}
	
	/**
	 * The arrays are index-aligned and clps.length drives the loop. The slave address column sorts
	 * with SlaveAddressSorter, which is given both the slave address and hostname providers; the
	 * others use GenericTextSorter on their own provider.
	 */
	private void setupDeviceColumns(TableViewer deviceViewer) {
		ColumnLabelProvider[] clps = {  new SlaveAddressLabelProvider(), new HostnameLabelProvider(), new ParentDeviceLabelProvider(deviceService), 
				new TypeLabelProvider(), new ModelLabelProvider(),  new LocationLabelProvider()};
		String[] titles = { Messages.slaveAddress, Messages.hostname, Messages.columnParentDevice , Messages.deviceType, 
				Messages.model, Messages.location };
		int[] widths = { 110, 150, 150, 140, 150, 200};
		AbstractInvertableViewerSorter[] sorters = { new SlaveAddressSorter(clps[0], clps[1]), new GenericTextSorter(clps[1]), new GenericTextSorter(clps[2]), 
				new GenericTextSorter(clps[3]), new GenericTextSorter(clps[4]), new GenericTextSorter(clps[5])};

		for (int i = 0; i < clps.length; i++) {
			final ColumnLabelProvider columnLabelProvider = clps[i];
			final String title = titles[i];

			final TableViewerColumn tvc = new TableViewerColumn(deviceViewer, SWT.LEFT);
			tvc.setLabelProvider(columnLabelProvider);
			tvc.getColumn().setText(title);
			tvc.getColumn().setWidth(widths[i]);
			final TableSortSelectionListener tssl = new TableSortSelectionListener(deviceViewer, tvc.getColumn(), sorters[i], SWT.DOWN, false);

			// Only the slave address column has chooseColumnForSorting called on its listener.
			if(i==0)
				tssl.chooseColumnForSorting();
		}

	}
	
	/**
	 * Walks the table items in display order and collects the enclosure ID of each checked row
	 * whose data is a ModbusSlaveDeviceMapping; with nothing checked, the list is empty.
	 */
	public List<String> getTargetList(){
		List<String> selected = new ArrayList<String>();
		TableItem[] items = deviceViewer.getTable().getItems();
		for(int i = 0; i < items.length; i++) {
			if(items[i].getChecked()&& items[i].getData() instanceof ModbusSlaveDeviceMapping) {
				selected.add(new String(((ModbusSlaveDeviceMapping)items[i].getData()).getEncID()));		
			}
		}
		return selected;
	}

	public void setOkButton(Button anOkButton) {
		theOkButton = anOkButton;
	}

}
