/*
 * Shows the devices passed in as not enabled in a checkable, filterable tree with hostname,
 * location and type columns, and on OK adds the checked devices to the list the caller supplied. A
 * select-all check box sets every row in the tree. Each selection event on the tree re-syncs that
 * box, so it is ticked only while all rows are checked. OK is refused with an error when more rows
 * are checked than the given number of remaining device spots; the dialog stays open and the
 * caller's list is left empty.
 */
package com.obmenix.isxc.settings.dialogs.bms;

import com.obmenix.isxc.device.ui.utils.DeviceHelper;
import com.obmenix.isxc.settings.Messages;
import com.obmenix.isxc.widgetutils.filters.TreeViewerPatternFilter;
import com.obmenix.isxc.widgetutils.sorters.AbstractInvertableViewerSorter;
import com.obmenix.isxc.widgetutils.sorters.GenericTextSorter;
import com.obmenix.isxc.widgetutils.sorters.TreeSortSelectionListener;
import com.obmenix.isxc.widgetutils.views.CheckboxFilteredTree;
import com.obmenix.varlib.model.devices.Device;

import java.util.Collection;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;

public class AddModbusDevicesDialog extends TitleAreaDialog {

	private TreeViewer viewer;
	/**
	 * The caller's own list object: the dialog only adds to it or clears it, so the caller reads
	 * the outcome here once the dialog closes.
	 */
	private final List<Device> selectedDevices;
	private final List<Device> notEnabledDeviceList;
	private Button selectAll;
	/**
	 * Upper bound on how many rows may be checked when OK is pressed; with zero, any checked row
	 * is rejected.
	 */
	private final int remainingDeviceSpots;

	public AddModbusDevicesDialog(Shell parentShell, List<Device> notEnabledDeviceList, List<Device> newDeviceList, int remainingDeviceSpots) {
		super(parentShell);
		this.notEnabledDeviceList = notEnabledDeviceList;
		selectedDevices = newDeviceList;
		this.remainingDeviceSpots = remainingDeviceSpots;
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.addDevices);
		newShell.setSize(600, 500);
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		setMessage(Messages.addDevicesMessage);
		setTitle(Messages.addDevices);	
			
		Composite devicesComp = new Composite(parent, SWT.NONE);
		devicesComp.setLayout(new GridLayout(1, false));
		devicesComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		// Only the viewer is kept; rows have no children, so the tree's top-level items are all
		// the rows that the later loops walk.
		viewer = new CheckboxFilteredTree(devicesComp, SWT.V_SCROLL|SWT.BORDER, new TreeViewerPatternFilter()).getViewer();
		viewer.getTree().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		viewer.setContentProvider(new DeviceContentProvider());
		viewer.getTree().setLinesVisible(true);
		viewer.getTree().setHeaderVisible(true);
		setupDeviceColumns();
		// The input must be a Collection, because the content provider turns only collections into
		// row elements.
		viewer.setInput(notEnabledDeviceList);
		viewer.getTree().addSelectionListener(new SelectionListener() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) { /*do nothing */ }

			@Override
			public void widgetSelected(SelectionEvent e) {
				syncSelectDeselectAll();
			}
		});
		
		
		selectAll = new Button(devicesComp, SWT.CHECK);
		selectAll.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		selectAll.setText(Messages.selectAll);

		selectAll.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				// Checks are set on the tree items directly, only for the items currently in the
				// tree widget, and the box state is copied straight from the button.
				TreeItem[] items = viewer.getTree().getItems();
				
				for(int i = 0; i < items.length; i++) {
					items[i].setChecked(selectAll.getSelection());
				}
			}

			public void widgetDefaultSelected(SelectionEvent e) { /*do nothing*/
			}
		});
		
		Label titleBarSeparator = new Label(devicesComp, SWT.SEPARATOR | SWT.HORIZONTAL);
		titleBarSeparator.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		return devicesComp;
	}

	@Override
	protected void okPressed() {

		// Checked rows are added in tree order until the count passes remainingDeviceSpots. With 2
		// spots and three checked rows, the first two are added, the third makes count 3 > 2, the
		// list is cleared and the loop stops, so super.okPressed is never reached.
		TreeItem[] treeItems = viewer.getTree().getItems();
		boolean tooManySelected = false;
		int count = 0;
		for(int i = 0; i < treeItems.length; i++) {
			if(treeItems[i].getChecked()) {
				count++;
				if(count > remainingDeviceSpots) {
					selectedDevices.clear();
					tooManySelected = true;
					break;
				}
				else				
					selectedDevices.add((Device)treeItems[i].getData());
			}
		}
		// The dialog stays open so the user can uncheck rows and press OK again.
		if(tooManySelected) {
			MessageDialog.openError(Display.getDefault().getActiveShell(), Messages.addDevices, Messages.tooManyModbusDevices);
		}
		else
			super.okPressed();
	}

    /**
     * Ticks select-all only when the tree has at least one row and every row is checked; an empty
     * tree or any unchecked row clears it.
     */
    private void syncSelectDeselectAll() {
    	boolean foundSelectedItem = true;
    	TreeItem[] treeItems = viewer.getTree().getItems();
    	
    	if(treeItems.length > 0) {
	    	for(int i = 0; i < treeItems.length; i++) {
	    		if(!treeItems[i].getChecked()) {
	    			foundSelectedItem = false;
	    			break;
	    		}
	    	}
    	}
    	else {
    		foundSelectedItem = false;
    	}
		selectAll.setSelection(foundSelectedItem);	
	}


	/**
	 * Supplies a flat list: each element of the input collection becomes one row, and no row has
	 * children.
	 */
	private static class DeviceContentProvider implements ITreeContentProvider {

		@Override
		public void dispose() {
			// Do nothing
		}

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			// Do nothing
		}

		@Override
		public Object[] getElements(Object inputElement) {
			if (inputElement instanceof Collection<?>) {
				return (((Collection<?>) inputElement).toArray(new Device[((Collection<?>) inputElement).size()]));
			}
			return null;
		}

		@Override
		public Object[] getChildren(Object parentElement) {
			return null;
		}

		@Override
		public Object getParent(Object element) {
			return null;
		}

		@Override
		public boolean hasChildren(Object element) {
			return false;
		}

	}

	/**
	 * The hostname, location and type providers each show the DeviceHelper value for a Device and
	 * an empty string for anything else; they also drive the column sorters.
	 */
	private static class HostnameLabelProvider extends ColumnLabelProvider {

		@Override
		public String getText(Object element) {
			String text = "";

			if (element instanceof Device) {
				text = DeviceHelper.getHostname((Device) element);
			}

			return text;
		}
	}
	
	private static class LocationLabelProvider extends ColumnLabelProvider {

		@Override
		public String getText(Object element) {
			String text = "";

			if (element instanceof Device) {
				text = DeviceHelper.getLocation((Device) element);
			}

			return text;
		}
	}
	
	private static class TypeLabelProvider extends ColumnLabelProvider {

		@Override
		public String getText(Object element) {
			String text = "";

			if (element instanceof Device) {
				text = DeviceHelper.getType((Device)element);
			}

			return text;
		}
	}

	
	
	/**
	 * The four arrays are index-aligned and the loop runs over clps.length, so a shorter titles,
	 * widths or sorters array would throw ArrayIndexOutOfBoundsException.
	 */
	private void setupDeviceColumns() {
		ColumnLabelProvider[] clps = { new HostnameLabelProvider(), new LocationLabelProvider(),
				new TypeLabelProvider()};
		String[] titles = { Messages.hostname, Messages.location, Messages.deviceType };
		int[] widths = {150, 150, 150};
		// Each sorter compares by the same provider that renders its column, so the sort order
		// follows the text shown.
		AbstractInvertableViewerSorter[] sorters = {
				new GenericTextSorter(clps[0]), new GenericTextSorter(clps[1]), new GenericTextSorter(clps[2]) };

		for (int i = 0; i < clps.length; i++) {
			final ColumnLabelProvider columnLabelProvider = clps[i];
			final String title = titles[i];
			
			final TreeViewerColumn tvc = new TreeViewerColumn(viewer, SWT.LEFT);
			tvc.setLabelProvider(columnLabelProvider);
			tvc.getColumn().setText(title);
			tvc.getColumn().setWidth(widths[i]);			
			final TreeSortSelectionListener tssl = new TreeSortSelectionListener(viewer, tvc.getColumn(), sorters[i], SWT.DOWN, false);
			
			// Only the hostname column has chooseColumnForSorting called on its listener; none of
			// the listeners is kept in a field.
			if(i==0)
				tssl.chooseColumnForSorting();
		}

	}

}
