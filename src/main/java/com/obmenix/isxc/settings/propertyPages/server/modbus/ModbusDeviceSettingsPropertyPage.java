/*
 * Shows the Modbus device scanner communication settings in a checkbox table on a workbench
 * property page, and lets the user check rows and edit them together in a dialog. createContents
 * first calls initModel, which loads the settings array from IModbusSettingsService inside a
 * progress dialog. It then builds the filter bar, table, columns and buttons, and calls
 * refreshData, which keeps only settings whose device the user may configure and sets them as the
 * table input. The shared modbusDeviceCommSettings array drives the column titles and the table
 * rows, and it is replaced after a confirmed edit. Header clicks sort through index-matched
 * comparators, and listeners keep the select-all box and the edit button in step with the checked
 * rows.
 */
package com.obmenix.isxc.settings.propertyPages.server.modbus;

import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.device.ui.utils.DeviceHelper;
import com.obmenix.isxc.settings.Messages;
import com.obmenix.isxc.settings.dialogs.EditModbusDeviceScannerDialog;
import com.obmenix.isxc.settings.model.modbus.IModbusSettingsService;
import com.obmenix.isxc.widgetutils.comparators.GenericHostnameComparator;
import com.obmenix.isxc.widgetutils.comparators.GenericTextComparator;
import com.obmenix.isxc.widgetutils.comparators.InvertableComparator;
import com.obmenix.isxc.widgetutils.views.BaseCountableContentProvider;
import com.obmenix.isxc.widgetutils.views.ColumnViewerFilter;
import com.obmenix.isxc.widgetutils.views.CustomViewerFilterBar;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.security.Permission;
import com.ibm.icu.text.DateFormat;
import com.netbotz.device.model.devscan.ModbusDeviceCommSettings;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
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

public class ModbusDeviceSettingsPropertyPage extends PropertyPage implements IWorkbenchPropertyPage
{
    public static final String ID = "com.obmenix.isxc.settings.modbusdevicescanners";

    /**
     * Fetched from the workbench in initModel; initModel must run before any control is built,
     * because the edit handler reloads settings through it.
     */
    private IModbusSettingsService modbusSettingsService;
    private CheckboxTableViewer scannerViewer;
    /**
     * Used by the non-static label providers to look up each row's Device. This field is set in
     * initModel, before the columns can render.
     */
    private IDeviceService deviceService;
    private Button editScannerButton;
    /**
     * Shares contentProvider with the table, so the shown-count label and the filter work on the
     * same rows the viewer displays.
     */
    private CustomViewerFilterBar filterBar;
    private ScannerContentProvider contentProvider;
    /**
     * Parallel to the table columns: index i sorts column i. It is filled in setupScannerColumns
     * and read by sortColumn.
     */
    private Comparator<?>[] comparators;
    private Button selectAllButton;
    /**
     * Holds the last successful load from the service. It stays null if the first load fails, and
     * then refreshData never gives the table an input.
     */
    protected ModbusDeviceCommSettings[] modbusDeviceCommSettings;

    /**
     * Resolves both services and then loads the settings synchronously inside a modal progress
     * dialog. The first argument (fork) runs the load off the UI thread, and the second makes it
     * non-cancelable. Any failure, whether the service throws or the run is interrupted, is
     * reported with an error dialog, and the previous array value is left in place.
     */
    private void initModel()
    {
        modbusSettingsService = PlatformUI.getWorkbench().getService(IModbusSettingsService.class);
        deviceService = PlatformUI.getWorkbench().getService(IDeviceService.class);

        IProgressService progress = PlatformUI.getWorkbench().getProgressService();

        try
        {
            progress.run(true, false, new IRunnableWithProgress()
                {
                    @Override
                    public void run(final IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
                    {
                        monitor.beginTask(Messages.loadingModbusSettings, IProgressMonitor.UNKNOWN);
                        // Assigned from the forked thread; the UI thread reads it only after
                        // progress.run has returned.
                        modbusDeviceCommSettings = modbusSettingsService.getModbusDeviceCommSettings();
                        monitor.done();
                    }
                });
        } 
        catch ( Exception ex )
        {
            MessageDialog.openError(getShell(), Messages.error, Messages.loadingSettingsError);
        }
    }

    @Override
    protected Control createContents(Composite parent)
    {
        // This must come before addScannersControls, because setupScannerColumns chooses its
        // interval column title from the loaded array.
        initModel();

        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.obmenix.isxc.settings.ModbusDeviceSettingsPropertyPageContextId"); //$NON-NLS-1$

        Composite dialogComp = new Composite(parent, SWT.None);
        dialogComp.setLayout(new GridLayout(1, false));
        dialogComp.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true, false));

        addScannersControls(dialogComp);

        // Only the scanner edit dialog changes settings here, so the page offers no Restore
        // Defaults or Apply.
        noDefaultAndApplyButton();

        return dialogComp;
    }

    /**
     * Builds the controls from top to bottom: filter bar, checkbox table, then a row with the
     * select-all box and the edit button. Column setup must precede refreshData, so that rows
     * render through the label providers. The listeners added after refreshData reference
     * selectAllButton and editScannerButton, which are created later in this method. They are safe
     * because those listeners only fire on user interaction or repaint, after this method has
     * finished.
     */
    private void addScannersControls(Composite parent)
    {
        Composite tabComp = new Composite(parent, SWT.None);
        tabComp.setLayout(new GridLayout(1, false));
        tabComp.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

        filterBar = new CustomViewerFilterBar(tabComp, SWT.None);

        scannerViewer = CheckboxTableViewer.newCheckList(tabComp, SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
        
        GridData gd = new GridData(GridData.FILL, GridData.FILL, true, true);
        // A fixed preferred size of 600 by 400 pixels keeps the page from sizing itself to an
        // empty or very long table.
        gd.heightHint = 400;
        gd.widthHint = 600;
        scannerViewer.getTable().setLayoutData(gd);
        contentProvider = new ScannerContentProvider();
        scannerViewer.setContentProvider(contentProvider);
        setupScannerColumns(scannerViewer);
        scannerViewer.getTable().setLinesVisible(true);
        scannerViewer.getTable().setHeaderVisible(true);

        filterBar.setContentProvider(contentProvider);
        filterBar.setLabelFormat(Messages.scannersShown);
        filterBar.setFilter(new ColumnViewerFilter(scannerViewer));
        filterBar.setViewer(scannerViewer);
        filterBar.setLayoutData(new GridData(GridData.FILL, SWT.DEFAULT, true, false));

        refreshData();

        //Attach listener to all the table row selections
        scannerViewer.addSelectionChangedListener(new ISelectionChangedListener()
            {
                @Override
                public void selectionChanged(SelectionChangedEvent event)
                {
                    enableScannerButtons();
                    // An empty table gives 0 == 0 here, which checks the box;
                    // syncSelectDeselectAll, run on the next paint, treats an empty table as
                    // unchecked.
                    if ( scannerViewer.getCheckedElements().length == scannerViewer.getTable().getItemCount() )
                    {
                        selectAllButton.setSelection(true);
                    } 
                    else
                    {
                        selectAllButton.setSelection(false);
                    }
                }
            });

        
        //Attach listener to all the table with paint events
        scannerViewer.getTable().addPaintListener(new PaintListener()
        {        
            @Override
            public void paintControl(PaintEvent e)
            {
                syncSelectDeselectAll();
                enableScannerButtons();
            }
        });

        Composite buttonsComp = new Composite(tabComp, SWT.None);
        buttonsComp.setLayout(new GridLayout(2, false));
        buttonsComp.setLayoutData(new GridData(GridData.FILL, GridData.FILL, false, false));

        selectAllButton = new Button(buttonsComp, SWT.CHECK);
        selectAllButton.setText(Messages.selectAll);
        selectAllButton.setLayoutData(new GridData(GridData.BEGINNING, SWT.CENTER, true, false));
        selectAllButton.addSelectionListener(new SelectionListener()
            {
                @Override
                public void widgetDefaultSelected(SelectionEvent e)
                {
                }

                // Sets every row's check state directly on the TableItems to match the box. Rows
                // hidden by the filter are not in the table, so only the visible rows change.
                @Override
                public void widgetSelected(SelectionEvent e)
                {
                    TableItem[] items = scannerViewer.getTable().getItems();

                    for ( int i = 0; i < items.length; i++ )
                    {
                        items[i].setChecked(selectAllButton.getSelection());
                    }

                    enableScannerButtons();
                }
            });


        editScannerButton = new Button(buttonsComp, SWT.PUSH);
        editScannerButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
        editScannerButton.setText(Messages.editScanner);
        editScannerButton.setEnabled(false);
        editScannerButton.addSelectionListener(new SelectionListener()
            {
                @Override
                public void widgetDefaultSelected(SelectionEvent e)
                {
                }

                // Collects the element behind every checked row. Each TableItem's data is the
                // ModbusDeviceCommSettings that the viewer put there, so the dialog edits those
                // objects. When the dialog returns OK, the whole array is reloaded from the
                // service, using the same modal progress pattern as initModel. refreshData then
                // rebuilds the table. A Cancel leaves the table untouched.
                @Override
                public void widgetSelected(SelectionEvent e)
                {
                    List<ModbusDeviceCommSettings> commObjects = new ArrayList<ModbusDeviceCommSettings>();
                    
                    TableItem[] items = scannerViewer.getTable().getItems();
                    ModbusDeviceCommSettings commObject = null;
                    
                    for ( int i = 0; i < items.length; i++ )
                    {
                        if ( items[i].getChecked() )
                        {
                            commObject = (ModbusDeviceCommSettings)items[i].getData();
                            commObjects.add(commObject);
                            
                        }
                    }
                    
                    //Open the multi-edit dialog for the checked scanner settings, then reload them if confirmed.
                    EditModbusDeviceScannerDialog editScannerDialog = new EditModbusDeviceScannerDialog(Display.getCurrent().getActiveShell(), commObjects);
                    if ( editScannerDialog.open() == Window.OK )
                    {
                        IProgressService progress = PlatformUI.getWorkbench().getProgressService();
                        
                        try
                        {
                            progress.run(true, false, new IRunnableWithProgress()
                                {
                                    @Override
                                    public void run(final IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
                                    {
                                        monitor.beginTask(Messages.loadingModbusSettings, IProgressMonitor.UNKNOWN);
                                        modbusDeviceCommSettings = modbusSettingsService.getModbusDeviceCommSettings();
                                        monitor.done();
                                    }
                                });
                        } 
                        catch ( Exception ex )
                        {
                            // On failure the previous array is kept, and refreshData below
                            // re-shows the old values.
                            MessageDialog.openError(getShell(), Messages.error, Messages.loadingSettingsError);
                        }
                        
                        refreshData();
                    }
                }
            });
    }

    /**
     * Checks the select-all box only if the table has at least one row and every row is checked.
     * For example, with 3 rows of which 2 are checked, the loop breaks at the unchecked row and
     * the box is cleared. An empty table also clears the box.
     */
    private void syncSelectDeselectAll()
    {
        boolean foundSelectedItem = true;
        TableItem[] tableItems = scannerViewer.getTable().getItems();
        
        if( tableItems.length > 0 )
        {
            for ( int i = 0; i < tableItems.length; i++ )
            {
                if ( !tableItems[i].getChecked() )
                {
                    foundSelectedItem = false;
                    break;
                }
            }
        }
        else
        {
            foundSelectedItem = false;
        }
        
        selectAllButton.setSelection(foundSelectedItem);
    }

    /**
     * Rebuilds the table input from the loaded array, keeping a setting only when its encGUID
     * equals the id of a device that the user holds PERM_BOT_CONFIG on. The check is a nested scan
     * over settings times devices. The break adds each setting at most once, even when two devices
     * match. If the device query returns null, the table is set to an empty list. If the array
     * itself is null, the current input is left unchanged.
     */
    private void refreshData()
    {
        if ( modbusDeviceCommSettings != null )
        {
            List<ModbusDeviceCommSettings> commSettingsList = new ArrayList<ModbusDeviceCommSettings>();

            IDeviceService deviceService = PlatformUI.getWorkbench().getService(IDeviceService.class);
            Collection<Device> devices = deviceService.getAllDevicesWithPerm(new Permission[] { Permission.PERM_BOT_CONFIG });

            if ( devices != null )
            {
                for ( ModbusDeviceCommSettings commSettings : modbusDeviceCommSettings )
                {
                    for ( Device device : devices )
                    {
                        if ( commSettings.getEncGUID().equals(device.getId()) )
                        {
                            commSettingsList.add(commSettings);
                            break;
                        }
                    }

                }
            }
            // Setting a new input goes through ScannerContentProvider.inputChanged, which
            // refreshes the viewer.
            scannerViewer.setInput(commSettingsList);
        }
    }

    /**
     * Enables the edit button while at least one row is checked. setEnabled is called only when
     * the state actually changes, because the paint listener calls this method on every repaint.
     */
    private void enableScannerButtons()
    {
        boolean enableEditScannerButton = false;
        TableItem[] items = scannerViewer.getTable().getItems();

        for ( int i = 0; i < items.length; i++ )
        {
            if ( items[i].getChecked() )
            {
                enableEditScannerButton = true;
                break;
            }
        }

        if ( editScannerButton.getEnabled() != enableEditScannerButton )
        {
            editScannerButton.setEnabled(enableEditScannerButton);
        }
    }

    /**
     * Builds nine columns from four parallel arrays (label providers, titles, widths and
     * comparators) that must all stay in the same order. The providers are shared with the
     * comparators, so each column sorts by the same text it displays. The hostname column uses
     * GenericHostnameComparator, and every other column compares plain text.
     */
    protected void setupScannerColumns(TableViewer viewer)
    {
        final ColumnLabelProvider[] clps = {
                new ScannerHostnameLabelProvider(),
                new SlaveIdLabelProvider(),
                new DeviceTypeLabelProvider(),
                new LocationLabelProvider(),
                new PortLabelProvider(),
                new ScanIntervalLabelProvider(),
                new TimeoutLabelProvider(),
                new RetriesLabelProvider(),
                new LastScantimeLabelProvider() 
        };

        String[] titles = null;
        
        // The title is chosen once, from the first setting only. When that setting allows short
        // scan times, the interval column is labelled in seconds, matching
        // ScanIntervalLabelProvider, which then shows raw seconds.
        if ( modbusDeviceCommSettings != null && modbusDeviceCommSettings.length > 0 && modbusDeviceCommSettings[0].getAllowShortScanTime() )
        {
            titles = new String[] { 
                    Messages.scannerIpAddress,
                    Messages.slaveAddress, 
                    Messages.deviceType, 
                    Messages.location, 
                    Messages.portColumnLabel,
                    Messages.scannerScanIntervalSeconds,
                    Messages.timeoutLabel, 
                    Messages.retries, 
                    Messages.lastScanTime 
            };
        }
        else
        {
            titles = new String[] { 
                    Messages.scannerIpAddress,
                    Messages.slaveAddress, 
                    Messages.deviceType, 
                    Messages.location, 
                    Messages.portColumnLabel,
                    Messages.scanInterval,
                    Messages.timeoutLabel, 
                    Messages.retries, 
                    Messages.lastScanTime 
            };
            
        }
        
        int[] widths = { 150, 75, 100, 150, 50, 75, 50, 50, 150 };

        comparators = new Comparator<?>[] {
                new GenericHostnameComparator(clps[0]),
                new GenericTextComparator(clps[1]),
                new GenericTextComparator(clps[2]),
                new GenericTextComparator(clps[3]),
                new GenericTextComparator(clps[4]),
                new GenericTextComparator(clps[5]),
                new GenericTextComparator(clps[6]),
                new GenericTextComparator(clps[7]),
                new GenericTextComparator(clps[8]) };

        // build columns
        for ( int i = 0; i < clps.length; i++ )
        {
            ColumnLabelProvider columnLabelProvider = clps[i];
            String title = titles[i];

            final TableViewerColumn tvc = new TableViewerColumn(viewer, SWT.LEFT);
            tvc.setLabelProvider(columnLabelProvider);
            tvc.getColumn().setText(title);
            tvc.getColumn().setWidth(widths[i]);

            // Each header click passes its own column, captured in tvc, to sortColumn.
            tvc.getColumn().addSelectionListener(new SelectionAdapter()
                {
                    public void widgetSelected(SelectionEvent e)
                    {
                        sortColumn(tvc.getColumn());
                    }
                });
        }
    }

    /**
     * Finds the clicked column's position to pick its comparator, defaulting to index 0 if the
     * column is not found. Clicking the current sort column flips the direction, from UP to DOWN
     * or from DOWN to UP. Clicking a new column makes it the sort column, starting with DOWN. The
     * comparator is handed to the content provider and the viewer is refreshed. The cast relies on
     * every entry in comparators being an InvertableComparator.
     */
    private void sortColumn(TableColumn column)
    {
        Table table = scannerViewer.getTable();
        TableColumn sortColumn = table.getSortColumn();

        int sortColumnIndex = 0;

        // find index of column
        TableColumn[] columns = table.getColumns();
        for ( int i = 0; i < columns.length; i++ )
        {
            if ( columns[i].equals(column) )
            {
                sortColumnIndex = i;
                break;
            }
        }

        // toggle
        int dir = table.getSortDirection();

        if ( sortColumn == column )
        {
            dir = dir == SWT.UP ? SWT.DOWN : SWT.UP;
        } 
        else
        {
            table.setSortColumn(column);
            dir = SWT.DOWN;
        }

        // set comparator
        Comparator<?> comparator = comparators[sortColumnIndex];
        InvertableComparator ic = (InvertableComparator) comparator;
        ic.setSortDirection(dir);

        table.setSortDirection(dir);
        contentProvider.setComparator(comparator);
        scannerViewer.refresh();
    }

    /**
     * This class is not static, because it reads the page's deviceService. The same holds for
     * LocationLabelProvider.
     */
    private class DeviceTypeLabelProvider extends ColumnLabelProvider
    {
        @Override
        public String getText(Object element)
        {
            String text = ""; //$NON-NLS-1$
            if ( element instanceof ModbusDeviceCommSettings )
            {
                String encId = ((ModbusDeviceCommSettings) element).getEncGUID();

                if ( encId != null )
                {
                    // Shows the type label of the device whose id is the setting's encGUID. A row
                    // with no encGUID shows an empty string.
                    text = deviceService.getDevice(encId).getTypeLabel();
                }
            }
            return text;
        }
    }

    /**
     * Shows the setting's host, but only when it has an encGUID; otherwise it shows an empty
     * string.
     */
    private static class ScannerHostnameLabelProvider extends ColumnLabelProvider
    {
        @Override
        public String getText(Object element)
        {
            String text = ""; //$NON-NLS-1$
            if ( element instanceof ModbusDeviceCommSettings )
            {
                String encId = ((ModbusDeviceCommSettings) element).getEncGUID();

                if ( encId != null )
                {
                    text = ((ModbusDeviceCommSettings) element).getHost();
                }
            }
            return text;
        }
    }

    private class LocationLabelProvider extends ColumnLabelProvider
    {
        @Override
        public String getText(Object element)
        {
            String text = ""; //$NON-NLS-1$
            if ( element instanceof ModbusDeviceCommSettings )
            {
                String encId = ((ModbusDeviceCommSettings) element).getEncGUID();

                if ( encId != null )
                {
                    // The location text comes from DeviceHelper for the device matching this row's
                    // encGUID.
                    text = DeviceHelper.getLocation(deviceService.getDevice(encId));
                }
            }
            return text;
        }
    }
    
    private static class SlaveIdLabelProvider extends ColumnLabelProvider
    {
        @Override
        public String getText(Object element)
        {
            // An element that is not a ModbusDeviceCommSettings shows "0" rather than an empty
            // string.
            String text = "0"; //$NON-NLS-1$
            if ( element instanceof ModbusDeviceCommSettings )
            {
                try
                {
                    text = Integer.toString(((ModbusDeviceCommSettings) element).getSlaveAddress());
                } 
                catch ( NumberFormatException e )
                {
                }
            }
            return text;
        }
    }
    
    /**
     * The stored period is treated as seconds. A value of 0 shows the default-interval text. With
     * short scan times allowed, the raw value is shown; otherwise it is shown in minutes, using
     * integer division. For example, 300 shows "5" and 90 shows "1".
     */
    private static class ScanIntervalLabelProvider extends ColumnLabelProvider
    {
        @Override
        public String getText(Object element)
        {
            String text = ""; //$NON-NLS-1$
            if ( element instanceof ModbusDeviceCommSettings )
            {
                int val = ((ModbusDeviceCommSettings) element).getPeriodicUpdate();
                boolean allowShortScanTime = ((ModbusDeviceCommSettings) element).getAllowShortScanTime();
                
                if ( val == 0 )
                {
                    text = Messages.scannerDefaultInterval;
                } 
                else if ( allowShortScanTime )
                {
                    text = Integer.toString(val);
                }
                else
                {
                    text = Integer.toString(val / 60);
                }
            }
            return text;
        }
    }

    private static class PortLabelProvider extends ColumnLabelProvider
    {
        @Override
        public String getText(Object element)
        {
            String text = ""; //$NON-NLS-1$
            if ( element instanceof ModbusDeviceCommSettings )
            {
                text = Integer.toString(((ModbusDeviceCommSettings) element).getPort());
            }
            return text;
        }
    }

    private static class TimeoutLabelProvider extends ColumnLabelProvider
    {
        @Override
        public String getText(Object element)
        {
            String text = ""; //$NON-NLS-1$
            if ( element instanceof ModbusDeviceCommSettings )
            {
                text = Integer.toString(((ModbusDeviceCommSettings) element).getTimeout());
            }
            return text;
        }
    }
    
    private static class RetriesLabelProvider extends ColumnLabelProvider
    {
        @Override
        public String getText(Object element)
        {
            String text = ""; //$NON-NLS-1$
            if ( element instanceof ModbusDeviceCommSettings )
            {
                text = Integer.toString(((ModbusDeviceCommSettings) element).getRetries());
            }
            return text;
        }
    }

    /**
     * A last-scan value of 0 shows the never-scanned text. Any other value is read as epoch
     * milliseconds and formatted with ICU's default date-time style for the default locale.
     */
    private static class LastScantimeLabelProvider extends ColumnLabelProvider
    {
        @Override
        public String getText(Object element)
        {
            String text = ""; //$NON-NLS-1$
            if ( element instanceof ModbusDeviceCommSettings )
            {
                long lastScanTime = ((ModbusDeviceCommSettings) element).getLastScanTime();
                if ( lastScanTime == 0 )
                {
                    text = Messages.lastScanNever;
                } 
                else
                {
                    Date date = new Date(lastScanTime);
                    DateFormat df = DateFormat.getDateTimeInstance();
                    text = df.format(date);
                }
            }
            return text;
        }
    }

    /**
     * Supplies table rows through BaseCountableContentProvider, which the filter bar also uses to
     * count the shown scanners. The sort comparator is set on this provider by sortColumn.
     */
    private static class ScannerContentProvider extends BaseCountableContentProvider implements IStructuredContentProvider
    {
        public ScannerContentProvider()
        {
            // Starts with an empty filtered list, so it is non-null before any input arrives.
            filteredInput = new ArrayList<Object>();
        }

        @SuppressWarnings("unchecked")
        @Override
        public Object[] getElements(Object inputElement)
        {
            if ( inputElement instanceof Collection )
            {
                input = (Collection<Object>) inputElement;
                dataChanged();
                return filteredInput.toArray(new Object[0]);
            }
            return null;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
        {
            input = (List<Object>) newInput;
            viewer.refresh();
        }

        @Override
        public void dispose()
        {
        }
    }
}
