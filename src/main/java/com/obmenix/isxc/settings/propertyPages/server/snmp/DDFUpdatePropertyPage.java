/*
 * Shows SNMP device definition files in a two-column table of name and revision inside a workbench
 * property page, and lets the user remove the selected entry or add new ones through a wizard.
 * createContents first loads the list from the device scanner service under a progress dialog,
 * then builds the table and buttons, and every handler reuses the service stored by that load.
 * Whenever the list is fetched for display, entries whose name is null or empty are dropped, and
 * the filtered collection is both the viewer input and the scanDDFList handed to the add wizard.
 */
package com.obmenix.isxc.settings.propertyPages.server.snmp;

import com.obmenix.isxc.settings.Messages;
import com.obmenix.isxc.settings.model.device.scanning.IDeviceScannerService;
import com.obmenix.isxc.settings.wizards.AddDDFWizard;
import com.obmenix.isxc.widgetutils.sorters.AbstractInvertableViewerSorter;
import com.obmenix.isxc.widgetutils.sorters.GenericTextSorter;
import com.obmenix.isxc.widgetutils.sorters.TableSortSelectionListener;
import com.netbotz.device.model.devscan.SNMPScanDDF;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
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
import org.eclipse.ui.progress.IProgressService;

/**
 * DDF File update property page.
 */
public class DDFUpdatePropertyPage extends PropertyPage implements IWorkbenchPropertyPage {
    /**
     * Identifier for the page
     */
    public static final String ID = "com.obmenix.isxc.settings.ddfUpdate";
	
	/**
	 * Device model service, to set or get the devices and DDFs
	 */
	private IDeviceScannerService deviceScannerModel;
	
	/**
	 * DDF table viewer
	 */
	private TableViewer ddfViewer;
	
	/**
	 * Remove DDFs button.
	 */
	private Button removeDDFButton;
	
	/**
	 * List of scan DDFs
	 */
	private Collection<SNMPScanDDF> scanDDFList;
	
	/**
	 * Initialize data to be shown in this page
	 */
	private void initData() {
		// The service is stored here and used again by addDDFsControls and every button handler,
		// so this method has to run before any of them.
		deviceScannerModel = PlatformUI.getWorkbench().getService(IDeviceScannerService.class);
		
		IProgressService progress = PlatformUI.getWorkbench().getProgressService();
		
		try {
			// The first argument forks the fetch off the UI thread and the second makes it
			// non-cancelable, so the dialog blocks until the service returns; on any failure an
			// error dialog appears and scanDDFList keeps whatever value it had before.
			progress.run(true, false, new IRunnableWithProgress() {
				@Override
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					monitor.beginTask(Messages.loadingSNMPSettings, IProgressMonitor.UNKNOWN);
					scanDDFList = deviceScannerModel.getSNMPDDFs();
					monitor.done();
				}
			});
		} catch (Exception e) {
			MessageDialog.openError(getShell(), Messages.error, Messages.loadingSettingsError);
		}
	}
	
	
	/**
	 * Property page creation.
	 */
	protected Control createContents(Composite parent) {
		// Attaches the page's context help id to the parent so the help key opens the matching
		// help topic.
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.obmenix.isxc.settings.DDFUpdatePropertyPageContextId");
		
		// Must come before addDDFsControls, which dereferences deviceScannerModel set inside
		// initData.
		initData();
		
		Composite dialogComp = new Composite(parent, SWT.NONE);
		dialogComp.setLayout(new GridLayout(1, false));
		dialogComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		addDDFsControls(dialogComp);
		
		// Hides the Restore Defaults and Apply buttons; removals and additions go to the service
		// as soon as their buttons are pressed.
		noDefaultAndApplyButton();
		
		return dialogComp;
		
	}
	

	/**
	 * Add the GUI components
	 * 
	 * @param parent
	 */
	private void addDDFsControls(Composite parent) {
		Composite tabComp = new Composite(parent, SWT.NONE);
		tabComp.setLayout(new GridLayout(1, false));
		tabComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		ddfViewer = new TableViewer(tabComp, SWT.FULL_SELECTION | SWT.BORDER);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		// Preferred table height of 400 pixels, so the page opens tall enough to show many rows.
		gd.heightHint = 400;
		ddfViewer.getTable().setLayoutData(gd);
		ddfViewer.setContentProvider(new ArrayContentProvider());
		setupDDFColumns(ddfViewer);
		ddfViewer.getTable().setLinesVisible(true);
		ddfViewer.getTable().setHeaderVisible(true);
		
		ddfViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				// An empty selection gives a null first element, which fails instanceof and leaves
				// the button in its previous state; otherwise it is enabled only when the selected
				// entry reports canRemove.
				if (((IStructuredSelection) event.getSelection()).getFirstElement() instanceof SNMPScanDDF){
					removeDDFButton.setEnabled(((SNMPScanDDF) 
							((IStructuredSelection) event.getSelection()).getFirstElement()).canRemove());
				}			
			}
		});
		
		// Fetched again on the UI thread, replacing the list loaded in initData before the name
		// filter runs.
		scanDDFList = deviceScannerModel.getSNMPDDFs();
		
		// Nameless entries are gathered first and removed afterwards, so the collection is never
		// changed while it is being iterated; with names "A", "", null, only "A" reaches the
		// table.
		List<SNMPScanDDF> removeList = new ArrayList<SNMPScanDDF>();
		for (SNMPScanDDF ddf : scanDDFList) {
			if (ddf.getDDFName() == null || ddf.getDDFName().isEmpty()) {
				removeList.add(ddf);
			}
		}
		
		scanDDFList.removeAll(removeList);
		
		ddfViewer.setInput(scanDDFList);
	
		Composite buttonsComp = new Composite(tabComp, SWT.NONE);
		buttonsComp.setLayout(new GridLayout(2, false));
		buttonsComp.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		
		removeDDFButton = new Button(buttonsComp, SWT.PUSH);
		removeDDFButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		removeDDFButton.setText(Messages.remove);
		// Stays disabled until a removable entry is selected.
		removeDDFButton.setEnabled(false);
		removeDDFButton.addSelectionListener(new SelectionListener() {	
			@Override
			public void widgetSelected(SelectionEvent event) {
				if (((IStructuredSelection) ddfViewer.getSelection()).getFirstElement() instanceof SNMPScanDDF) {
					SNMPScanDDF scanDDF =
						(SNMPScanDDF) ((IStructuredSelection) ddfViewer.getSelection()).getFirstElement();
					// After deleting, the list is reloaded from the service rather than trimmed
					// locally, then given the same name filter and set back on the viewer.
					deviceScannerModel.deleteDDF(scanDDF);
					scanDDFList = deviceScannerModel.getSNMPDDFs();
					
					List<SNMPScanDDF> removeList = new ArrayList<SNMPScanDDF>();
					for (SNMPScanDDF ddf : scanDDFList) {
						if (ddf.getDDFName() == null || ddf.getDDFName().isEmpty()) {
							removeList.add(ddf);
						}
					}
					scanDDFList.removeAll(removeList);
					
					ddfViewer.setInput(scanDDFList);
				}
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		
		Button addDDFFile = new Button(buttonsComp, SWT.PUSH);
		addDDFFile.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		addDDFFile.setText(Messages.addDDFFile);
		
		addDDFFile.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The wizard receives the current filtered list of entries.
				AddDDFWizard newDDFWizard = new AddDDFWizard(scanDDFList);
				WizardDialog wizardDialog = new WizardDialog(Display.getDefault().getActiveShell(), newDDFWizard);
				// The wizard is registered as both the page-changing and page-changed listener, so
				// it sees every page transition in the dialog.
				wizardDialog.addPageChangingListener(newDDFWizard);
				wizardDialog.addPageChangedListener(newDDFWizard);
				// Only an OK close reloads and refilters the list; a cancel leaves the table as it
				// was.
				if (wizardDialog.open() == Window.OK) {
					scanDDFList = deviceScannerModel.getSNMPDDFs();
					
					List<SNMPScanDDF> removeList = new ArrayList<SNMPScanDDF>();
					for (SNMPScanDDF ddf : scanDDFList) {
						if (ddf.getDDFName() == null || ddf.getDDFName().isEmpty()) {
							removeList.add(ddf);
						}
					}
					scanDDFList.removeAll(removeList);
					
					ddfViewer.setInput(scanDDFList);
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {

			}
		});

	}
	
	/**
	 * Name label providers
	 * 
	 */
	private static class DDFNameLabelProvider extends ColumnLabelProvider {
		@Override
		public String getText(Object element) {
			// Elements that are not SNMPScanDDF show an empty cell.
			String text = "";
			if (element instanceof SNMPScanDDF) {
				text = ((SNMPScanDDF) element).getDDFName();
			}
			return text;
		}
	}
	

	/**
	 * Version label providers
	 * 
	 */
	private static class DDFVersionLabelProvider extends ColumnLabelProvider {
		@Override
		public String getText(Object element) {
			String text = "";
			if (element instanceof SNMPScanDDF) {
				text = ((SNMPScanDDF) element).getDDFRevision();
			}
			return text;
		}
	}

	/**
	 * Version sorter
	 * 
	 */
	private static class DDFVersionSorter extends AbstractInvertableViewerSorter {
		@Override
		public int compare(Viewer viewer, Object version1, Object version2) {
			// Pairs involving non-SNMPScanDDF elements compare as equal through the final return.
			if (version1 instanceof SNMPScanDDF && version2 instanceof SNMPScanDDF) {
				SNMPScanDDF ddf1 = (SNMPScanDDF) version1;
				SNMPScanDDF ddf2 = (SNMPScanDDF) version2;
				if (ddf1.getDDFRevision() != null && ddf2.getDDFRevision() != null) {
					// Revisions compare as integers, not text: "3" against "10" gives 3 - 10 = -7,
					// so "3" sorts before "10", where text order would put "10" first.
					return Integer.parseInt(ddf1.getDDFRevision()) - Integer.parseInt(ddf2.getDDFRevision());
				} else if (ddf1.getDDFRevision() == null){
					// Two missing revisions are equal; a missing first revision against a present
					// one returns -1.
					return ddf2.getDDFRevision() == null ? 0 : -1;
				}
				// Missing revisions sort first
				return 1;
			}

			return 0;
		}
	}	


	/**
	 * Sets up DDF table columns
	 * 
	 * @param viewer - dialog table viewer.
	 */
	protected void setupDDFColumns(TableViewer viewer) {
		// The arrays run in parallel: index i picks the label provider, title, width and sorter of
		// the same column, so all four must keep the same length and order.
		ColumnLabelProvider[] clps = {
				new DDFNameLabelProvider(),
				new DDFVersionLabelProvider() };
		
		String[] titles = { Messages.ddfName, Messages.ddfVersion };
		// Column widths in pixels, 300 for the name and 50 for the revision.
		int[] widths = { 300, 50 };
		
		AbstractInvertableViewerSorter[] sorters = {
				new GenericTextSorter(clps[0]),
				new DDFVersionSorter()};
					
		for (int i = 0; i < clps.length; i++) {
			ColumnLabelProvider columnLabelProvider = clps[i];
			String title = titles[i];
			TableViewerColumn tvc = new TableViewerColumn(viewer, SWT.LEFT);
			tvc.setLabelProvider(columnLabelProvider);

			tvc.getColumn().setText(title);
			tvc.getColumn().setWidth(widths[i]);
			
			// Binds each column header to its sorter, with SWT.DOWN as the direction passed in.
			TableSortSelectionListener tssl = new TableSortSelectionListener(
					viewer, tvc.getColumn(), sorters[i],
					SWT.DOWN, false);
			// Only the name column calls chooseColumnForSorting, which makes it the one sort
			// column chosen when the table is built.
			if (i == 0) {
				tssl.chooseColumnForSorting();
			}	
		}
	}
	
}
