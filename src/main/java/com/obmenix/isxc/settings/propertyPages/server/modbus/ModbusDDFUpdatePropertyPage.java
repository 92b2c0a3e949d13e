package com.obmenix.isxc.settings.propertyPages.server.modbus;

import com.obmenix.isxc.settings.Messages;
import com.obmenix.isxc.settings.model.modbus.IModbusSettingsService;
import com.obmenix.isxc.settings.wizards.AddModbusDDFWizard;
import com.obmenix.isxc.widgetutils.sorters.AbstractInvertableViewerSorter;
import com.obmenix.isxc.widgetutils.sorters.GenericTextSorter;
import com.obmenix.isxc.widgetutils.sorters.TableSortSelectionListener;
import com.netbotz.device.model.devscan.ModbusScanDDF;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PropertyPage;

/**
 * The class ModbusDDFUpdatePropertyPage is responsible for displaying the Modbus DDFs and
 * allowing DDFs to be removed and imported from this property page.
 * 
 */
public class ModbusDDFUpdatePropertyPage extends PropertyPage implements IWorkbenchPropertyPage {

	/**
	 * The ID field for this plugin.
	 */
	public static final String ID = "com.obmenix.isxc.settings.modbusddfupdate"; //$NON-NLS-1$

	private IModbusSettingsService modbusSettingsModel;

	private TableViewer ddfViewer;

	private Button removeDDFButton;

	private Collection<ModbusScanDDF> scanDDFList;

	// And now the code where we initialize the data

	/**
	 * Method responsible for initializing the data.
	 * 
	 */
	private void initData() {
		modbusSettingsModel = PlatformUI.getWorkbench().getService(
			IModbusSettingsService.class);
		scanDDFList = modbusSettingsModel.getModbusDDFs();
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.dialogs.PreferencePage#createContents(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected Control createContents(Composite parent) {
		// Set the context help
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.obmenix.isxc.settings.ModbusDDFUpdatePropertyPageContextId"); //$NON-NLS-1$

		initData();

		// Build the content after we've retrieved the data
		Composite dialogComp = new Composite(parent, SWT.NONE);
		dialogComp.setLayout(new GridLayout(1, false));
		dialogComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// And build the main UI
		addDDFsControls(dialogComp);

		// Take off the "Restore Defaults" button
		noDefaultAndApplyButton();

		return dialogComp;
	}

	/**
	 * Creates the controls to allow importing and management of DDF files.
	 * 
	 * @param parent
	 *            parent Composite of the controls
	 */
	private void addDDFsControls(Composite parent) {

		Composite tabComp = new Composite(parent, SWT.NONE);
		tabComp.setLayout(new GridLayout(1, false));
		tabComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// Build the DDF Viewer
		ddfViewer = new TableViewer(tabComp, SWT.BORDER | SWT.FULL_SELECTION);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.heightHint = 400;
		ddfViewer.getTable().setLayoutData(gd);
		ddfViewer.setContentProvider(new ArrayContentProvider());
		setupDDFColumns(ddfViewer);
		ddfViewer.getTable().setLinesVisible(true);
		ddfViewer.getTable().setHeaderVisible(true);
		ddfViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				if (((IStructuredSelection) event.getSelection()).getFirstElement() instanceof ModbusScanDDF) {
					removeDDFButton.setEnabled(((ModbusScanDDF) ((IStructuredSelection) event.getSelection()).getFirstElement()).canRemove());
				}
			}
		});
		// Fill in the data
		// Remove any DDFs with blank names
		List<ModbusScanDDF> removeList = new ArrayList<ModbusScanDDF>();
		for (ModbusScanDDF ddf : scanDDFList) {
			if (ddf.getDDFName() == null || ddf.getDDFName().isEmpty()) {
				removeList.add(ddf);
			}
		}
		scanDDFList.removeAll(removeList);
		ddfViewer.setInput(scanDDFList);

		Composite buttonsComp = new Composite(tabComp, SWT.NONE);
		buttonsComp.setLayout(new GridLayout(2, false));
		buttonsComp.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));

		// "Remove" button
		removeDDFButton = new Button(buttonsComp, SWT.PUSH);
		removeDDFButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		removeDDFButton.setText(Messages.remove);
		removeDDFButton.setEnabled(false);
		removeDDFButton.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				// Do nothing
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				if (((IStructuredSelection) ddfViewer.getSelection()).getFirstElement() instanceof ModbusScanDDF) {
					ModbusScanDDF scanDDF = (ModbusScanDDF) ((IStructuredSelection) ddfViewer.getSelection()).getFirstElement();
					modbusSettingsModel.removeDDF(scanDDF);
					scanDDFList = modbusSettingsModel.getModbusDDFs();
					ddfViewer.setInput(scanDDFList);
				}
			}
		});
		// And now the "Add DDF File" buttons
		Button addDDFFile = new Button(buttonsComp, SWT.PUSH);
		addDDFFile.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		addDDFFile.setText(Messages.addDDFFile);
		addDDFFile.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				// Do nothing
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				AddModbusDDFWizard newDDFWizard = new AddModbusDDFWizard(scanDDFList);
				WizardDialog wizardDialog = new WizardDialog (Display.getDefault().getActiveShell(), newDDFWizard);
				wizardDialog.addPageChangingListener(newDDFWizard);
				wizardDialog.addPageChangedListener(newDDFWizard);
				if (wizardDialog.open() == Window.OK) {
					scanDDFList = modbusSettingsModel.getModbusDDFs();
					// Remove any DDFs with blank names
					List<ModbusScanDDF> removeList = new ArrayList<ModbusScanDDF>();
					for (ModbusScanDDF ddf : scanDDFList) {
						if (ddf.getDDFName() == null || ddf.getDDFName().isEmpty()) {
							removeList.add(ddf);
						}
					}
					scanDDFList.removeAll(removeList);
					ddfViewer.setInput(scanDDFList);
				}
			}
		});
	}

	/**
	 * Sets up the table columns for the DDF Viewer
	 * 
	 * @param viewer
	 *            Table viewer in question
	 */
	protected void setupDDFColumns(TableViewer viewer) {
		ColumnLabelProvider[] clps = {
				new DDFNameLabelProvider(),
				new DDFVersionLabelProvider()
		};
		String[] titles = { Messages.ddfName, Messages.ddfVersion };
		int[] widths = {300, 50};
		AbstractInvertableViewerSorter[] sorters = { new GenericTextSorter(clps[0]),
				new DDFVersionSorter() };
		for (int i = 0; i < clps.length; ++i) {
			ColumnLabelProvider columnLabelProvider = clps[i];
			String title = titles[i];
			TableViewerColumn tvc = new TableViewerColumn(viewer, SWT.LEFT);
			tvc.setLabelProvider(columnLabelProvider);
			tvc.getColumn().setText(title);
			tvc.getColumn().setWidth(widths[i]);
			TableSortSelectionListener tssl = new TableSortSelectionListener(viewer, tvc.getColumn(), sorters[i],
					SWT.DOWN, false);
			// First column is sorted by default
			if (i == 0) {
				tssl.chooseColumnForSorting();
			}
		}
	}

	/**
	 * Private static inner class that sorts DDFs by their numeric revision.
	 * 
	 */
	private static class DDFVersionSorter extends AbstractInvertableViewerSorter {
		@Override
		public int compare(Viewer viewer, Object version1, Object version2) {
			if (version1 instanceof ModbusScanDDF && version2 instanceof ModbusScanDDF) {
				ModbusScanDDF ddf1 = (ModbusScanDDF) version1;
				ModbusScanDDF ddf2 = (ModbusScanDDF) version2;
				if (ddf1.getDDFRevision() == null || ddf2.getDDFRevision() == null) {
					if (ddf1.getDDFRevision() == null) {
						return ddf2.getDDFRevision() == null ? 0 : -1;
					}
					return 1;
				} else {
					return Integer.parseInt(ddf1.getDDFRevision()) - Integer.parseInt(ddf2.getDDFRevision());
				}
			}
			return 0;
		}
	}

	/**
	 * Private static inner class that displays the DDF Version in the Modbus DDF Table.
	 * 
	 */
	private static class DDFVersionLabelProvider extends ColumnLabelProvider {
		@Override
		public String getText(Object element) {
			String text = ""; //$NON-NLS-1$
			if (element instanceof ModbusScanDDF) {
				text = ((ModbusScanDDF) element).getDDFRevision();
			}
			return text;
		}
	}


	/**
	 * Private static inner class that displays the DDF Name in the Modbus DDF Table.
	 * 
	 */
	private static class DDFNameLabelProvider extends ColumnLabelProvider {
		@Override
		public String getText(Object element) {
			String text = ""; //$NON-NLS-1$
			if (element instanceof ModbusScanDDF) {
				text = ((ModbusScanDDF) element).getDDFName();
			}
			return text;
		}
	}

}
