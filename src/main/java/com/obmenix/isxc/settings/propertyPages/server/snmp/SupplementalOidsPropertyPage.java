/*
 * Shows the user's supplemental SNMP OIDs in a sortable three-column table and lets the user add
 * or remove them. initData fetches the crawled object from the device scanner service behind a
 * progress dialog. The controls then convert its user scan DDF into a ScanDDF whose OIDs feed the
 * table, and keep the sensor types and units lists that the sensor-type column uses for its
 * labels. Adding opens SupplementalOIDDialog and, on OK, reloads everything from the service.
 * Removing edits the ScanDDF, writes its XML back and asks the service to delete the OID, at once
 * rather than on OK.
 */
package com.obmenix.isxc.settings.propertyPages.server.snmp;

import com.obmenix.isxc.settings.Messages;
import com.obmenix.isxc.settings.dialogs.SupplementalOIDDialog;
import com.obmenix.isxc.settings.model.device.scanning.IDeviceScannerService;
import com.obmenix.isxc.settings.model.device.scanning.ScanDDF;
import com.obmenix.isxc.settings.model.device.scanning.ScanOID;
import com.obmenix.isxc.widgetutils.sorters.AbstractInvertableViewerSorter;
import com.obmenix.isxc.widgetutils.sorters.GenericTextSorter;
import com.obmenix.isxc.widgetutils.sorters.TableSortSelectionListener;
import com.netbotz.parser.variable.NbSNMPScanDDF;
import com.netbotz.parser.variable.NbUnits;
import com.netbotz.parser.variable.SNMPScanSensorMapInfo;
import com.netbotz.request.CrawlersRequester;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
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
 * This class represents the Supplemental OIDs property page
 */
public class SupplementalOidsPropertyPage extends PropertyPage implements
IWorkbenchPropertyPage {

	public static final String ID = "com.obmenix.isxc.settings.supplementalOids";
	private IDeviceScannerService deviceScannerService;
	/**
	 * Null when loading failed; the table then stays empty and the add button does nothing.
	 */
	private CrawlersRequester crawlersReq;
	private TableViewer oidViewer;
	/**
	 * Set together with the table input; the sensor-type label provider iterates over sensorTypes,
	 * and getUnits iterates over units.
	 */
	private List<SNMPScanSensorMapInfo> sensorTypes;
	private List<NbUnits> units;
	/**
	 * Two forms of the same user DDF: the ScanDDF form is edited, the Nb form is passed to
	 * updateUserDDF, and removal keeps them in step by copying the XML back.
	 */
	private NbSNMPScanDDF userNbScanDDF;
	private ScanDDF userScanDDF;

	private void initData() {
		deviceScannerService = PlatformUI.getWorkbench().getService(IDeviceScannerService.class);

		IProgressService progress = PlatformUI.getWorkbench().getProgressService();
		try
		{
			// Forked and not cancelable; a failure leaves crawlersReq null and shows an error.
			progress.run(true, false, new IRunnableWithProgress()
			{
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
				{
					monitor.beginTask(Messages.loadingSNMPSettings, IProgressMonitor.UNKNOWN);
					crawlersReq = deviceScannerService.getVBotCrawledObject();
					monitor.done();
				}
			}); 
		} catch (Exception e1){
			MessageDialog.openError(getShell(), Messages.error, Messages.loadingSettingsError);
		}
	}

	protected Control createContents (Composite parent)
	{
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.obmenix.isxc.settings.SupplementalOidsPropertyPageContextId");
		initData();

		Composite dialogComp = new Composite(parent, SWT.NONE);
		dialogComp.setLayout (new GridLayout(1, false));
		dialogComp.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));		

		addSupplementalOidsControls(dialogComp);

		// Hides Restore Defaults and Apply, since every add or remove is sent to the service as it
		// happens.
		noDefaultAndApplyButton();

		return dialogComp;
	}

	private void addSupplementalOidsControls(Composite parent) {
		Composite tabComp = new Composite(parent, SWT.NONE);
		tabComp.setLayout (new GridLayout(1, false));
		tabComp.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

		oidViewer = new TableViewer( tabComp, SWT.FULL_SELECTION | SWT.BORDER );
		oidViewer.getTable().setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		// ArrayContentProvider lets the List of ScanOID be set directly as the viewer input.
		oidViewer.setContentProvider(new ArrayContentProvider());
		setupOIDColumns(oidViewer);
		oidViewer.getTable().setLinesVisible(true);
		oidViewer.getTable().setHeaderVisible(true);
		if (crawlersReq != null) {
			userNbScanDDF = crawlersReq.getUserScanDDF();
			userScanDDF = deviceScannerService.convertToScanDDF(userNbScanDDF);
			// convertToScanDDF may return null, in which case the table gets no input and the
			// lookup lists stay unset.
			if (userScanDDF != null) {
				List<ScanOID> userScanOIDs = userScanDDF.getScanOIDs();
				sensorTypes = crawlersReq.getSNMPScanSensorMapInfo();
				units = crawlersReq.getUnits();
				oidViewer.setInput(userScanOIDs);
			}
		}

		Composite buttonsComp = new Composite(tabComp, SWT.NONE);
		buttonsComp.setLayout (new GridLayout(3, false));
		buttonsComp.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));

		Button addButton = new Button( buttonsComp, SWT.PUSH );
		addButton.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false));
		addButton.setText( Messages.addButtonLabel ); 
		addButton.addSelectionListener( new SelectionListener() {

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				// Intentionally left blank
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				// With no crawled object the dialog cannot be built, so the click is ignored.
				if (crawlersReq != null) {
					SupplementalOIDDialog addOIDDialog = new SupplementalOIDDialog(Display.getCurrent().getActiveShell(), crawlersReq, sensorTypes, units);
					if (addOIDDialog.open() == IDialogConstants.OK_ID) {
						// After OK the crawled object is fetched again, and both DDF forms, the
						// lookup lists and the table input are rebuilt from it, so the table shows
						// what the service now holds.
						crawlersReq = deviceScannerService.getVBotCrawledObject();
						userNbScanDDF = crawlersReq.getUserScanDDF();
						userScanDDF = deviceScannerService.convertToScanDDF(userNbScanDDF);
						if (userScanDDF != null) {
							List<ScanOID> userScanOIDs = userScanDDF.getScanOIDs();
							sensorTypes = crawlersReq.getSNMPScanSensorMapInfo();
							units = crawlersReq.getUnits();
							oidViewer.setInput(userScanOIDs);
						}
					}
				}
			}
		});


		Button removeButton = new Button( buttonsComp, SWT.PUSH );
		removeButton.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false));
		removeButton.setText( Messages.removeButtonLabel ); 
		removeButton.addSelectionListener( new SelectionListener() {

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				// Intentionally left blank
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Acts only when the first selected row is a ScanOID and the user confirms; the
				// instanceof test also rules out an empty selection, whose first element is null.
				if (oidViewer.getSelection() != null 
					&& ((IStructuredSelection )oidViewer.getSelection()).getFirstElement() instanceof ScanOID
					&& MessageDialog.openConfirm(Display.getDefault().getActiveShell(), Messages.confirmationTitle, Messages.confirmSupplementalOIDDelete)){

					ScanOID oidToDelete = (ScanOID)(((IStructuredSelection )oidViewer.getSelection()).getFirstElement());
					// Order matters: the OID is dropped from the ScanDDF, which is serialized into
					// the Nb form before updateUserDDF sends it. The OID is then deleted by device
					// id and DDF id, and only after that is its row removed from the viewer.
					userScanDDF.removeScanOID(oidToDelete.getDeviceId());
					userNbScanDDF.setXML(userScanDDF.toXml());
					deviceScannerService.updateUserDDF(userNbScanDDF);
					deviceScannerService.deleteSupplementalOID(oidToDelete.getDeviceId(), userScanDDF.getDDFId(), "USER"); //$NON-NLS-1$ 
					oidViewer.remove(oidToDelete);
				}

			}
		});
	}

	protected void setupOIDColumns(TableViewer viewer) {
		ColumnLabelProvider[] clps = {
				new SensorTypeLabelProvider(),
				new OIDLabelProvider(),
				new OIDDescriptionLabelProvider()};
		String[] titles = {
				Messages.sensorType,
				Messages.oid,
				Messages.oidDescription
		};

		// The three arrays are parallel, indexed by column (sensor type, OID, description), with
		// widths in pixels.
		int[] widths = {200, 100, 100};
		// Each sorter compares the text produced by the label provider of the same column.
		AbstractInvertableViewerSorter[] sorters = {
				new GenericTextSorter( clps[0] ),
				new GenericTextSorter( clps[1] ),
				new GenericTextSorter( clps[2] )
        };

		for (int i=0; i < clps.length; ++i) {
			ColumnLabelProvider columnLabelProvider = clps[i];
			String title = titles[i];

			TableViewerColumn tvc = new TableViewerColumn(viewer, SWT.LEFT);
			tvc.setLabelProvider(columnLabelProvider);
			tvc.getColumn().setText(title);
			tvc.getColumn().setWidth(widths[i]);

			// Built per column with its sorter and SWT.DOWN; only the sensor-type column is chosen
			// as the initial sort.
			TableSortSelectionListener tssl = new TableSortSelectionListener(viewer, tvc.getColumn(), sorters[i], SWT.DOWN, false);
			if (i==0) { 
				tssl.chooseColumnForSorting();
			}
		}
	}

	/**
	 * Get the units for a OID
	 * 
	 * @param ddfUnitId
	 * @return the units
	 */
	private String getUnits(String ddfUnitId) {
		String unitString = ""; //$NON-NLS-1$
		// Linear search where the first unit whose DDF unit id matches wins. The result is a
		// space, the short label in parentheses and a space, for example " (V) ", which is
		// appended to the sensor label. No match returns the empty string.
		for (NbUnits unit : units) {
			if (unit.getDDFUnitId().equals(ddfUnitId)) {
				return (" (" + unit.getShortLabel() + ") "); //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
			}
		}

		return unitString;
	}

	/**
	 * This class is used for retrieving the sensor types
	 */
	private class SensorTypeLabelProvider extends ColumnLabelProvider {

		/**
		 * Not static, so it can read sensorTypes and call getUnits. It uses the first sensor type
		 * whose type equals the OID's type; for example, a label Temperature that needs units,
		 * with unit short label C, yields "Temperature (C) ". No matching type gives an empty
		 * cell.
		 */
		@Override
		public String getText(Object element) {
			String text=""; //$NON-NLS-1$
			if (!(element instanceof ScanOID)) {
				return text;
			}

			for (SNMPScanSensorMapInfo sensorType : sensorTypes) {
				if (!sensorType.getType().equals(((ScanOID)element).getType())) {
					continue;
				}
				text = sensorType.getLabel();
				if (sensorType.needsUnits()) {
					text += getUnits(((ScanOID)element).getUnits());
				}
				break;
			}

			return text;
		}
	};

	/**
	 * This class is used for retrieving the OIDs
	 */
	private static class OIDLabelProvider extends ColumnLabelProvider {

		@Override
		public String getText(Object element) {
			String text = ""; //$NON-NLS-1$
			// Any element that is not a ScanOID shows an empty cell.
			if (element instanceof ScanOID) {
				text =  ((ScanOID)element).getOID();
			}
			return text;
		}
	};

	/**
	 * This class is used for retrieving the OID descriptions
	 */
	private static class OIDDescriptionLabelProvider extends ColumnLabelProvider {

		@Override
		public String getText(Object element) {
			String text = ""; //$NON-NLS-1$
			// As in the OID column, anything but a ScanOID shows empty; otherwise the OID's label
			// serves as its description.
			if (element instanceof ScanOID) {
				text =  ((ScanOID)element).getLabel();
			}
			return text;
		}
	};



}
