/*
 * Builds an SWT panel that shows one device's Modbus slave sensor map as a sortable, filterable
 * table. In it the user picks the device's slave address and can edit, clear, auto-assign, import,
 * export or copy sensor register assignments. The mapping list is fetched from the server once,
 * while the panel is built, and becomes the tree's input; edits change its entries in place, after
 * which the tree is refreshed and the whole list is sent back through setSensorMapList. Registers
 * run from 31000 to 39999, the edit dialog allows one or two registers per mapping, and -1 marks a
 * sensor with no register. Button enablement follows the tree selection, and longer actions show a
 * wait cursor and disable the shell until they finish.
 */
package com.obmenix.isxc.settings.dialogs.bms;

import com.obmenix.isxc.device.model.device.IUnitsService;
import com.obmenix.isxc.device.ui.utils.DeviceHelper;
import com.obmenix.isxc.login.ServerConnectionData;
import com.obmenix.isxc.sensors.model.sensors.ISensorHelperService;
import com.obmenix.isxc.settings.Messages;
import com.obmenix.isxc.settings.dialogs.bms.sorters.SensorRegisterSorter;
import com.obmenix.isxc.settings.requesters.GetModbusSlaveSensorMapRequester;
import com.obmenix.isxc.settings.requesters.SetModbusSlaveSensorMapRequester;
import com.obmenix.isxc.widgetutils.dialogs.DoubleInputDialog;
import com.obmenix.isxc.widgetutils.filters.TreeViewerPatternFilter;
import com.obmenix.isxc.widgetutils.sorters.AbstractInvertableViewerSorter;
import com.obmenix.isxc.widgetutils.sorters.GenericTextSorter;
import com.obmenix.isxc.widgetutils.sorters.TreeSortSelectionListener;
import com.obmenix.isxc.widgetutils.views.FilteredTreeWithFilter;
import com.obmenix.varlib.model.modbusslave.ModbusSlaveDeviceMapping;
import com.obmenix.varlib.model.modbusslave.ModbusSlaveDeviceSensorMapping;
import com.obmenix.varlib.model.sensors.NumberSensor;
import com.obmenix.varlib.model.sensors.Sensor;
import com.obmenix.varlib.model.sensors.SensorValueCalculator;
import com.obmenix.varlib.model.sensors.StateSensor;
import com.obmenix.varlib.model.sensors.StateSensorCalculationContext;
import com.obmenix.varlib.model.sensors.StringSensor;
import com.obmenix.varlib.model.sensors.UserStateSensorFormatRequest;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PlatformUI;

/**
 * Composite for editing the Modbus slave sensor register map of a device
 */
public class ModbusSensorSettingsComposite extends Composite {

    /**
     * The filtered tree view of sensors
     */
    private TreeViewer filteredTree;
    /**
     * First entry is always the unmap choice; entries after it are the available addresses in list
     * order, so entry i + 1 holds availableAddrs.get(i).
     */
    private Combo slaveIdCombo;

    /**
     * Edit, remove and auto-generate start disabled and are switched on or off by the tree's
     * selection listener and by the select-all checkbox.
     */
    private Button editRegisterButton;
    private Button removeRegisterButton;
    private Button autoGenerateMapButton;
    private Button selectAllButton;
    private Button exportSensorMapButton;
    private Button importSensorMapButton;
    private Button copySensorMapButton;

    /**
     * Kept only from requestSensorList; the list it returns is read from it right after run()
     * returns.
     */
    private GetModbusSlaveSensorMapRequester sensorMapRequester;
    private final ModbusSlaveDeviceMapping deviceMap;
    /**
     * The live list shown in the tree. Every edit changes its mapping objects directly, and the
     * whole list is what gets sent to the server, exported or handed to the importer.
     */
    private List<ModbusSlaveDeviceSensorMapping> sensorMapList;
    /**
     * Slave addresses offered in the combo, in the order given by the caller.
     */
    private final List<Integer> availableAddrs;

    /**
     * Valid register range for a mapping; both ends are inclusive and are used by the validators,
     * the auto-generate bound and the overlap remapping.
     */
    private static final int MIN_SENSOR_REGISTER = 31000;
    private static final int MAX_SENSOR_REGISTER = 39999;
    /**
     * Register ID stored in a mapping that has no register. The label providers show it as "-" and
     * the edit dialog shows it as the no-register message.
     */
    private static final int NO_SENSOR_REGISTER = -1;
    /**
     * Allowed number of registers a single mapping may span, enforced only by
     * ModbusSensorRegisterSizeValidator in the edit dialog.
     */
    private static final int MIN_REGISTER_COUNT = 1;
    private static final int MAX_REGISTER_COUNT = 2;
    /**
     * Set in the constructor before the UI is built, because the label providers and
     * expandEnumOptions call these services as soon as the tree gets its input.
     */
    protected IUnitsService unitsService;
    protected SensorValueCalculator sensorValueCalc;
    protected ISensorHelperService sensorService;

    /**
     * System cursors are owned by the Display and are not disposed here. They are swapped on the
     * shell around each long action, together with disabling the shell.
     */
    Cursor theWaitCursor = Display.getDefault().getSystemCursor(SWT.CURSOR_WAIT);
    Cursor theDefaultCursor = Display.getDefault().getSystemCursor(SWT.CURSOR_ARROW);

    /**
     * Constructor
     * @param parent the enclosing composite.
     * @param style the swt style.
     * @param deviceMap the device map
     * @param availableAddrs the slave addresses that can be chosen.
     */
    public ModbusSensorSettingsComposite(Composite parent, int style, ModbusSlaveDeviceMapping deviceMap, List<Integer> availableAddrs) {
        // Field initialisers, including the two cursors, run right after this super call, before
        // the body below.
        super(parent, style);

        this.availableAddrs = availableAddrs;
        this.deviceMap = deviceMap;
        // The services must be resolved before initializeSettings, since filling the tree calls
        // the label providers, which use unitsService, sensorValueCalc and sensorService.
        unitsService = PlatformUI.getWorkbench().getService(IUnitsService.class);
        sensorValueCalc = unitsService.getSensorValueCalculator();
        sensorService = PlatformUI.getWorkbench().getService(ISensorHelperService.class);
        // Fetches the map from the server and then builds every widget. The composite is fully
        // populated when the constructor returns.
        initializeSettings();
    }

    private void initializeSettings() {
        // Must come first: sensorMapList stays null until this returns, and setInput below passes
        // it to the tree.
        requestSensorList();

        Composite main = new Composite(this, SWT.NONE);
        // Two columns: the device group and buttons on the left, the filtered tree and the
        // select-all bar on the right.
        main.setLayout(new GridLayout(2, false));
        main.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        Composite compLeft = new Composite(main, SWT.NONE);
        compLeft.setLayout(new GridLayout(1, false));
        compLeft.setLayoutData(new GridData(SWT.DEFAULT, SWT.FILL, false, true));

        Composite compRight = new Composite(main, SWT.NONE);
        compRight.setLayout(new GridLayout(1, false));
        compRight.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        Group group = new Group(compLeft, SWT.NONE);
        group.setLayout(new GridLayout(1, false));
        group.setLayoutData(new GridData(SWT.CENTER, SWT.TOP, true, false));
        // The group title is the device's host name, so the user sees which device the slave
        // address applies to.
        group.setText(DeviceHelper.getHostname(deviceMap.getDevice()));

        Label messageLabel = new Label(group, SWT.READ_ONLY);
        messageLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
        messageLabel.setText(Messages.selectSlaveIdLabel);

        slaveIdCombo = new Combo(group, SWT.DROP_DOWN | SWT.READ_ONLY);
        slaveIdCombo.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

        // Selects the combo entry that matches the device's current address. Example:
        // availableAddrs [3, 5, 7] with current address 5 gives finalIndex 2, the "5" entry,
        // because entry 0 is the unmap choice. If no address matches, finalIndex stays 0 and the
        // unmap entry is selected. If an address appears twice, the last match wins.
        int curId = deviceMap.getSlaveAddr();
        int curIndex = 0;
        int finalIndex = 0;
        slaveIdCombo.add(Messages.unMapSlave);
        // With an empty list the combo holds only the unmap entry.
        if (!availableAddrs.isEmpty()) {
            for (Integer id : availableAddrs) {
                slaveIdCombo.add(id.toString());
                if (curId == id) {
                    finalIndex = curIndex + 1;
                }
                curIndex++;
            }
        }
        slaveIdCombo.select(finalIndex);

        addButtons(compLeft);

        // SWT.MULTI allows several rows to be selected, which remove and auto-generate work on;
        // edit uses only the first selected row.
        filteredTree = new FilteredTreeWithFilter(compRight, SWT.MULTI | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION,
                new TreeViewerPatternFilter()).getViewer();
        filteredTree.getTree().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // The content provider flattens the list into top-level rows with no children.
        filteredTree.setContentProvider(new SensorContentProvider());

        filteredTree.getTree().setLinesVisible(true);
        filteredTree.getTree().setHeaderVisible(true);

        //pop-up the edit dialog box if a register is double clicked
        filteredTree.addDoubleClickListener(new IDoubleClickListener() {
            @Override
            public void doubleClick(DoubleClickEvent event) {
                // Uses the first selected row, the same path as the Modify button.
                editSensorMap();
            }

        });

        //enable and disable the three buttons 
        filteredTree.addSelectionChangedListener(new ISelectionChangedListener() {
            @Override
            public void selectionChanged(SelectionChangedEvent event) {
                // Any selection change clears the select-all checkbox, so the checkbox is checked
                // only straight after selecting all.
                selectAllButton.setSelection(false);
                // Remove and auto-generate need at least one selected row; edit needs exactly one,
                // because editSensorMap edits a single mapping.
                if (filteredTree.getTree().getSelectionCount() > 0) {
                    autoGenerateMapButton.setEnabled(true);
                    removeRegisterButton.setEnabled(true);
                } else {
                    autoGenerateMapButton.setEnabled(false);
                    removeRegisterButton.setEnabled(false);
                }
                if (filteredTree.getTree().getSelectionCount() == 1) {
                    editRegisterButton.setEnabled(true);
                } else {
                    editRegisterButton.setEnabled(false);
                }

            }

        });

        // Create the columns.
        setupSensorColumns();
        // Set after the columns exist so the label providers fill every column when the rows are
        // first drawn.
        filteredTree.setInput(sensorMapList);

        // Built after the tree so it lands below the tree in compRight's single-column grid.
        createSelectAllButton(compRight);
    }

    private void createSelectAllButton(Composite aParent) {

        Composite selectAllBar = new Composite(aParent, SWT.NONE);
        selectAllBar.setLayout(new GridLayout(1, false));
        selectAllBar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
        selectAllButton = new Button(selectAllBar, SWT.CHECK);
        selectAllButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.TOP, false, false));
        selectAllButton.setText(Messages.selectAll);
        selectAllButton.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {

            }

            @Override
            public void widgetSelected(SelectionEvent e) {
                // Checking selects every row and applies the same button rules as the tree's
                // selection listener. Unchecking clears the selection and disables all three
                // selection-based buttons.
                if (selectAllButton.getSelection()) {
                    filteredTree.getTree().setFocus();
                    filteredTree.getTree().selectAll();

                    // Edit stays enabled only when the tree holds exactly one row.
                    if (filteredTree.getTree().getSelectionCount() != 1) {
                        editRegisterButton.setEnabled(false);
                    } else {
                        editRegisterButton.setEnabled(true);
                    }
                    if (filteredTree.getTree().getSelectionCount() > 0) {
                        removeRegisterButton.setEnabled(true);
                        autoGenerateMapButton.setEnabled(true);
                    } else {
                        removeRegisterButton.setEnabled(false);
                        autoGenerateMapButton.setEnabled(false);
                    }

                } else {
                    filteredTree.getTree().deselectAll();
                    editRegisterButton.setEnabled(false);
                    removeRegisterButton.setEnabled(false);
                    autoGenerateMapButton.setEnabled(false);
                }
            }
        });

    }

    private void requestSensorList() {
        // Requests the map for this device's encoded ID from the current server host. The returned
        // list becomes the shared sensorMapList that every later edit changes.
        sensorMapRequester = new GetModbusSlaveSensorMapRequester(ServerConnectionData.getInstance().getHost(), deviceMap.getEncID());
        sensorMapRequester.run();
        sensorMapList = sensorMapRequester.getModbusSlaveSensorMappings();
    }

    /**
     * Creates the five columns for the tree and adds given sorters
     */

    private void setupSensorColumns() {

        // The four arrays are parallel by index: label provider, header text, pixel width and
        // sorter for the same column.
        ColumnLabelProvider[] clps = new ColumnLabelProvider[] { new RegisterIdLabelProvider(), new RegisterSizeLabelProvider(),
                new SensorLabelProvider(), new UnitsLabelProvider(), new SensorDetailsLabelProvider() };
        String[] titles = new String[] { Messages.registerId, Messages.registerCount, Messages.sensorLabel, Messages.unitsColLabel, Messages.sensorDescriptionLabel };
        int[] widths = new int[] { 100, 50, 150, 75, 510 };
        // The register ID and register count columns use SensorRegisterSorter; the three text
        // columns use GenericTextSorter, each built over that column's label provider.
        AbstractInvertableViewerSorter[] sorters = new AbstractInvertableViewerSorter[] { new SensorRegisterSorter(clps[0]),
                new SensorRegisterSorter(clps[1]), new GenericTextSorter(clps[2]), new GenericTextSorter(clps[3]), new GenericTextSorter(clps[4]) };

        for (int i = 0; i < clps.length; i++) {
            ColumnLabelProvider columnLabelProvider = clps[i];
            String title = titles[i];
            TreeViewerColumn tvc = new TreeViewerColumn(filteredTree, SWT.LEFT);
            tvc.setLabelProvider(columnLabelProvider);
            tvc.getColumn().setText(title);
            tvc.getColumn().setWidth(widths[i]);
            // Each column gets its own sort listener, which starts in SWT.DOWN direction.
            TreeSortSelectionListener tssl = new TreeSortSelectionListener(filteredTree, tvc.getColumn(), sorters[i], SWT.DOWN, false);
            // Only the sensor name column, index 2, is chosen for sorting, so rows start out
            // sorted by sensor name.
            if (i == 2) {
                tssl.chooseColumnForSorting();
            }
        }
    }

    /**
     * Treats the input as a flat list: any Collection becomes the top-level rows, and no element
     * has a parent or children.
     */
    private static class SensorContentProvider implements ITreeContentProvider {

        @Override
        public void dispose() {
        }

        @Override
        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        }

        @Override
        public Object[] getElements(Object inputElement) {
            if (inputElement instanceof Collection<?>) {
                // Copies the collection into an array typed for mappings; a collection that holds
                // other types would fail the array store.
                return ((Collection<?>) inputElement).toArray(new ModbusSlaveDeviceSensorMapping[0]);
            }
            // Any input that is not a Collection gives no rows.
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
     * Shows a mapping's start register, or "-" when it is unmapped (-1).
     */
    private static class RegisterIdLabelProvider extends ColumnLabelProvider {

        @Override
        public String getText(Object element) {
            String text = "";
            if (element instanceof ModbusSlaveDeviceSensorMapping) {
                int registerId = ((ModbusSlaveDeviceSensorMapping) element).getRegisterID();
                if (registerId == -1) {
                    text = "-";
                } else {
                    text = Integer.toString(registerId);
                }
            }
            return text;
        }
    }

    /**
     * Shows how many registers a mapping spans, or "-" for a stored count of -1.
     */
    private static class RegisterSizeLabelProvider extends ColumnLabelProvider {

        @Override
        public String getText(Object element) {
            String text = "";
            if (element instanceof ModbusSlaveDeviceSensorMapping) {
                int registerCount = ((ModbusSlaveDeviceSensorMapping) element).getNumRegisters();
                if (registerCount == -1) {
                    text = "-";
                } else {
                    text = Integer.toString(registerCount);
                }
            }
            return text;
        }
    }

    /**
     * Gets the display name of the mapped sensor from the sensor helper service.
     */
    private class SensorLabelProvider extends ColumnLabelProvider {

        @Override
        public String getText(Object element) {
            String text = "";
            if (element instanceof ModbusSlaveDeviceSensorMapping) {
                text = sensorService.getSensorName(((ModbusSlaveDeviceSensorMapping) element).getSensor());
            }
            return text;
        }
    }

    /**
     * Shows the sensor's short units label computed with the shared value calculator, or "-" when
     * that label is empty.
     */
    private class UnitsLabelProvider extends ColumnLabelProvider {

        @Override
        public String getText(Object element) {
            String text = "";
            if (element instanceof ModbusSlaveDeviceSensorMapping) {
                text = ((ModbusSlaveDeviceSensorMapping) element).getSensor()
                        .getUnitsShortLabel(sensorValueCalc, null, false);

                if (text.isEmpty()) {
                    text = "-";
                }

            }
            return text;
        }
    }

    /**
     * Number and string sensors get a fixed description, state sensors get their list of states,
     * and any other sensor type gets an empty string.
     */
    private class SensorDetailsLabelProvider extends ColumnLabelProvider {

        @Override
        public String getText(Object element) {
            String text = "";
            if (element instanceof ModbusSlaveDeviceSensorMapping) {
                Sensor sensor = ((ModbusSlaveDeviceSensorMapping) element).getSensor();
                if (sensor instanceof NumberSensor) {
                    text = Messages.sensorDescNumber;
                } else if (sensor instanceof StateSensor) {
                    text = expandEnumOptions(sensor);
                } else if (sensor instanceof StringSensor) {
                    text = Messages.sensorDescString;
                }
            }
            return text;
        }
    }

    /**
     * Builds "{index = label, ...}" from the state sensor's display mappings, using the user's
     * format request. Example: states 0 "A" and 1 "B" first give "{0 = A, 1 = B, ", the two
     * deleteCharAt calls drop the trailing comma and space, and the closing brace gives "{0 = A, 1
     * = B}". An empty or null mapping list gives "{}", and a null context gives "".
     */
    private String expandEnumOptions(Sensor s) {
        StringBuilder measure = new StringBuilder();
        // The casts assume the service returns state-specific objects; only
        // SensorDetailsLabelProvider calls this, and only for a StateSensor.
        UserStateSensorFormatRequest ufr = (UserStateSensorFormatRequest) unitsService.getUserSensorFormatRequest(s);
        StateSensorCalculationContext cc = (StateSensorCalculationContext) unitsService.getSensorCalculationContext(s, false, false, false);

        if (cc != null) {
            measure.append("{");
            List<StateSensorCalculationContext.StateEnumIndex> enums = cc.getDisplayStateEnumMappings(ufr);
            if (null != enums && !enums.isEmpty()) {
                for (StateSensorCalculationContext.StateEnumIndex e : enums) {
                    measure.append(e.getStateIndex()).append(" = ").append(e.getStateLabelString()).append(", ");
                }
                // Runs only when at least one state was appended, so the ", " being removed is
                // always present.
                measure.deleteCharAt(measure.length() - 1);
                measure.deleteCharAt(measure.length() - 1);
            }
            measure.append("}");
        }
        return measure.toString();
    }

    /**
     * Get the slave address for the device
     * @return the slave address
     */
    public String getDeviceSlaveAddress() {
        // Returns the combo's visible text, which is either a numeric address or the unmap entry's
        // message text.
        return slaveIdCombo.getText();
    }

    /**
     * Opens a dialog to edit the register and register count of the selected sensor.
     */
    private void editSensorMap() {
        // Works on the first selected row only. The dialog's first field takes the start register
        // and its second field takes the register count.
        if (filteredTree.getTree().getSelection().length > 0) {
            Object sensorObj = filteredTree.getTree().getSelection()[0].getData();
            if (sensorObj instanceof ModbusSlaveDeviceSensorMapping) {
                ModbusSlaveDeviceSensorMapping mappedSensor = (ModbusSlaveDeviceSensorMapping) sensorObj;
                String curId;
                //this is for storing the current value
                if (mappedSensor.getRegisterID() == NO_SENSOR_REGISTER) {
                    curId = Messages.noRegisterMap;
                } else {
                    curId = Integer.toString(mappedSensor.getRegisterID());
                }
                String regCount = Integer.toString(mappedSensor.getNumRegisters());

                // The used-register list skips mappings that start at this sensor's own register,
                // so re-entering the same value is not rejected as a duplicate.
                DoubleInputDialog dlg = new DoubleInputDialog(Display.getDefault().getActiveShell(), Messages.editSlaveSensorTitle,
                        Messages.editSlaveSensorMsg, curId, new ModbusSensorRegisterValidator(getUsedRegisterList(
                                mappedSensor.getRegisterID(), false)), Messages.editRegisterSizeMsg, regCount, new ModbusSensorRegisterSizeValidator());
                // dialog with one input field for the register and one for the register count
                if (Window.OK == dlg.open()) {
                    //code triggers when the ok button of pop up window is pressed
                    int newRegisterValue;
                    // Empty input, null or the no-register message all mean unmapped. Any other
                    // text passed the validator, so it parses.
                    if (null == dlg.getValue1() || dlg.getValue1().isEmpty() || Messages.noRegisterMap.equals(dlg.getValue1())) {
                        newRegisterValue = NO_SENSOR_REGISTER;
                    } else {
                        newRegisterValue = Integer.parseInt(dlg.getValue1());
                    }
                    int newRegisterCount = Integer.parseInt(dlg.getValue2());

                    //check for overlapping mapped registers
                    List<ModbusSlaveDeviceSensorMapping> overlapped = checkForOverlappingRegisters(newRegisterValue, newRegisterCount);
                    if (null != overlapped && !overlapped.isEmpty()) {
                        if (MessageDialog.openConfirm(Display.getDefault().getActiveShell(), Messages.errorOverlappingRegisterTitle,
                                Messages.errorOverlappingRegisterMsg)) {
                            //move the overlapped sensors to the next free registers
                            remapSensorMaps(overlapped, newRegisterValue + newRegisterCount);
                        } else {
                            //otherwise unmap the overlapped sensors
                            unmapSensorMaps(overlapped);
                        }
                    }
                    // Applied after the overlap handling. remapSensorMaps therefore still sees
                    // this sensor at its old register, which it treats as used.
                    mappedSensor.setRegisterID(newRegisterValue);
                    mappedSensor.setNumRegisters(newRegisterCount);
                }

                // Runs whether the dialog was accepted or cancelled, so a cancelled edit still
                // sends the unchanged list to the server.
                filteredTree.refresh();
                setSensorMapList();
            }
        }
    }

    /**
     * Clears the register of each given mapping and leaves its register count as it was.
     */
    private void unmapSensorMaps(List<ModbusSlaveDeviceSensorMapping> inMaps) {
        try {
            getShell().setCursor(theWaitCursor);
            getShell().setEnabled(false);

            for (int index = 0; index < inMaps.size(); index++) {
                ModbusSlaveDeviceSensorMapping mappedSensor = inMaps.get(index);
                mappedSensor.setRegisterID(NO_SENSOR_REGISTER);
            }
            filteredTree.refresh();
        } finally {
            getShell().setCursor(theDefaultCursor);
            getShell().setEnabled(true);
        }
    }

    /**
     * Moves each mapping to the next span whose first and last registers are both unused,
     * beginning at startingRegister. For spans of one or two registers this checks every register.
     * Example: start 31002 with 31002 and 31003 in use advances to 31004. A placement past 39999
     * leaves the mapping unmapped.
     */
    private void remapSensorMaps(List<ModbusSlaveDeviceSensorMapping> inMaps, Integer startingRegister) {
        // Passing -1 excludes no mapped entry, so the list includes the mappings being moved and
        // the edited sensor's old span.
        List<Integer> usedRegisterList = getUsedRegisterList(-1, false);
        int registerNumber = startingRegister;
        try {
            getShell().setCursor(theWaitCursor);
            getShell().setEnabled(false);
            for (ModbusSlaveDeviceSensorMapping sensorMap : inMaps) {
                while (usedRegisterList.contains(registerNumber)
                        || usedRegisterList.contains(registerNumber + sensorMap.getNumRegisters() - 1)) {
                    registerNumber++;
                }

                if (registerNumber <= MAX_SENSOR_REGISTER) {
                    sensorMap.setRegisterID(registerNumber);
                } else {
                    sensorMap.setRegisterID(NO_SENSOR_REGISTER);
                }
                // The used list is not updated after each placement; stepping past the span just
                // assigned keeps later mappings from landing on it.
                registerNumber += sensorMap.getNumRegisters();

            }
        } finally {
            getShell().setCursor(theDefaultCursor);
            getShell().setEnabled(true);
        }
    }

    /**
     * Returns the mapped entries whose start register falls inside the new span but after its
     * first register. Example: start 31000, count 2 reports a mapping that starts at 31001 and not
     * one at 31000. Returns null, not an empty list, when the count is one or less.
     */
    private List<ModbusSlaveDeviceSensorMapping> checkForOverlappingRegisters(Integer registerNumber, Integer registerCount) {
        List<ModbusSlaveDeviceSensorMapping> overlappedSensors = new ArrayList<ModbusSlaveDeviceSensorMapping>();

        //if register count is 1, then there isn't any possibility of
        //register overlaps so no need to enter the loop
        if (registerCount > 1) {

            try {
                getShell().setCursor(theWaitCursor);
                getShell().setEnabled(false);

                for (ModbusSlaveDeviceSensorMapping sensorMap : sensorMapList) {

                    //start by skipping over all unmapped registers
                    if (sensorMap.getRegisterID() == NO_SENSOR_REGISTER) {
                        continue;
                    }

                    //then determine whether the changed register is overlapping an existing register
                    if (registerNumber < sensorMap.getRegisterID()
                            && sensorMap.getRegisterID() < registerNumber + registerCount) {
                        overlappedSensors.add(sensorMap);
                    }

                }
                return overlappedSensors;
            } finally {
                getShell().setCursor(theDefaultCursor);
                getShell().setEnabled(true);

            }
        }
        return null;
    }

    /**
     * Sends the whole shared list, not only the changed rows, to the server for this device. Every
     * edit path calls it after refreshing the tree.
     */
    private void setSensorMapList() {
        try {
            getShell().setCursor(theWaitCursor);
            getShell().setEnabled(false);

            SetModbusSlaveSensorMapRequester sensorMapSetter = new SetModbusSlaveSensorMapRequester(ServerConnectionData
                    .getInstance().getHost(), deviceMap.getEncID(), sensorMapList);
            sensorMapSetter.run();
        } finally {
            getShell().setCursor(theDefaultCursor);
            getShell().setEnabled(true);

        }
    }

    /**
     * Returns the shared list itself, so caller changes affect what this panel shows and saves.
     */
    public List<ModbusSlaveDeviceSensorMapping> getSensorMapList() {
        return sensorMapList;
    }

    /**
     * Expands each mapped entry into every register it covers. Example: start 31000 with count 2
     * adds 31000 and 31001. Mappings that start at currentValue are skipped, so the register being
     * edited does not count as taken. Passing true for includeCurrentValue skips every mapping and
     * gives an empty list; every caller here passes false.
     */
    private List<Integer> getUsedRegisterList(int currentValue, boolean includeCurrentValue) {

        List<Integer> usedRegisters = new ArrayList<>();

        //build a list of all the mapped registers
        for (ModbusSlaveDeviceSensorMapping sensorMap : sensorMapList) {
            if (sensorMap.getRegisterID() == NO_SENSOR_REGISTER || includeCurrentValue || sensorMap.getRegisterID() == currentValue) {
                continue;
            }
            for (int index = 0; index < sensorMap.getNumRegisters(); index++) {
                usedRegisters.add(sensorMap.getRegisterID() + index);
            }

        }

        return usedRegisters;
    }

    private void addButtons(Composite parent) {
        Composite buttonsComp = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(1, false);
        // A single column of equal-width buttons stacked vertically on the left side.
        layout.makeColumnsEqualWidth = true;
        buttonsComp.setLayout(layout);
        buttonsComp.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, true));

        editRegisterButton = new Button(buttonsComp, SWT.PUSH);
        editRegisterButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));
        editRegisterButton.setText(Messages.modifyRegister);
        editRegisterButton.setToolTipText(Messages.tooltipBtnModifyRegisters);
        editRegisterButton.setEnabled(false);
        editRegisterButton.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
            }

            @Override
            public void widgetSelected(SelectionEvent e) {
                editSensorMap();
            }
        });

        removeRegisterButton = new Button(buttonsComp, SWT.PUSH);
        removeRegisterButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));
        removeRegisterButton.setText(Messages.removeRegister);
        removeRegisterButton.setToolTipText(Messages.tooltipBtnRemoveRegisters);
        removeRegisterButton.setEnabled(false);
        removeRegisterButton.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
            }

            @Override
            public void widgetSelected(SelectionEvent e) {
                unMapSensors();
            }
        });

        autoGenerateMapButton = new Button(buttonsComp, SWT.PUSH);
        autoGenerateMapButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));
        autoGenerateMapButton.setText(Messages.btnAutoGenSensorMapLabel);
        autoGenerateMapButton.setToolTipText(Messages.tooltipBtnGenerateRegMap);
        autoGenerateMapButton.setEnabled(false);
        autoGenerateMapButton.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
            }

            @Override
            public void widgetSelected(SelectionEvent e) {
                autoGenerateRegisters();
            }
        });

        importSensorMapButton = new Button(buttonsComp, SWT.PUSH);
        importSensorMapButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));
        importSensorMapButton.setText(Messages.btnImportMap);
        importSensorMapButton.setToolTipText(Messages.tooltipBtnImportRegMap);
        // Import, export and copy act on the whole map, so they are enabled regardless of the tree
        // selection.
        importSensorMapButton.setEnabled(true);
        importSensorMapButton.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
            }

            @Override
            public void widgetSelected(SelectionEvent e) {
                importRegisterMap();
            }
        });

        exportSensorMapButton = new Button(buttonsComp, SWT.PUSH);
        exportSensorMapButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));
        exportSensorMapButton.setText(Messages.btnExportMap);
        exportSensorMapButton.setToolTipText(Messages.tooltipBtnExportRegMap);
        exportSensorMapButton.setEnabled(true);
        exportSensorMapButton.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
            }

            @Override
            public void widgetSelected(SelectionEvent e) {
                exportRegisterMap();
            }
        });

        copySensorMapButton = new Button(buttonsComp, SWT.PUSH);
        copySensorMapButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));
        copySensorMapButton.setText(Messages.btnCopyMapToSensors);
        copySensorMapButton.setToolTipText(Messages.tooltipBtnCopyRegMap);
        copySensorMapButton.setEnabled(true);
        copySensorMapButton.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
            }

            @Override
            public void widgetSelected(SelectionEvent e) {
                copyMapToSensors();
            }
        });

    }

    /**
     * Copy this device's sensor map to other devices chosen in a dialog.
     */
    private void copyMapToSensors() {

        try {
            getShell().setCursor(theWaitCursor);
            getShell().setEnabled(false);

            // The dialog gets this device's encoded ID. Only an OK result shows the completion
            // message; cancelling shows nothing.
            ChooseDestinationDevicesDialog cddd = new ChooseDestinationDevicesDialog(Display.getDefault().getActiveShell(),
                    deviceMap.getEncID());

            if (Window.OK == cddd.open()) {
                MessageDialog.openInformation(Display.getDefault().getActiveShell(), Messages.sensorMapCopyCompleteTitle,
                        Messages.sensorMapCopyCompleteMsg);
            }

        } finally {
            getShell().setCursor(theDefaultCursor);
            getShell().setEnabled(true);
        }
    }

    /**
     * Export the current state of the register map to a file.
     */
    private void exportRegisterMap() {

        try {
            getShell().setCursor(theWaitCursor);
            getShell().setEnabled(false);

            // Sends the current list to the server before the file is written. That call restores
            // the cursor and re-enables the shell when it finishes, before the export runs.
            setSensorMapList();//save the current sensor map before export
            ExportRegisterMap exporter = new ExportRegisterMap(getShell(), sensorMapList, deviceMap.getEncID());
            exporter.export();
        } finally {
            getShell().setCursor(theDefaultCursor);
            getShell().setEnabled(true);
        }
    }

    /**
     * Import and update a register map from a file
     */
    private void importRegisterMap() {

        try {
            getShell().setCursor(theWaitCursor);
            getShell().setEnabled(false);

            // The importer is given the live list, so anything it changes is what the tree refresh
            // shows and what setSensorMapList then sends.
            ImportRegisterMap irm = new ImportRegisterMap(getShell(), sensorMapList, deviceMap.getEncID());
            irm.importCsv();

            filteredTree.refresh();
            setSensorMapList();
        } finally {
            getShell().setCursor(theDefaultCursor);
            getShell().setEnabled(true);
        }
    }

    /**
     * Remove the register mapping of the selected sensors after confirmation.
     */
    private void unMapSensors() {
        try {
            getShell().setCursor(theWaitCursor);
            getShell().setEnabled(false);

            // Nothing happens unless at least one row is selected, and nothing changes or saves
            // unless the user confirms.
            if (filteredTree.getTree().getSelection().length > 0) {
                if (MessageDialog.openConfirm(Display.getDefault().getActiveShell(), Messages.confirmationTitle,
                        Messages.removeRegisterConfirmationMsg)) {
                    // Each selected mapping keeps its register count and only loses its start
                    // register.
                    for (int index = 0; index < filteredTree.getTree().getSelectionCount(); index++) {
                        Object sensorObj = filteredTree.getTree().getSelection()[index].getData();
                        if (sensorObj instanceof ModbusSlaveDeviceSensorMapping) {
                            ModbusSlaveDeviceSensorMapping mappedSensor = (ModbusSlaveDeviceSensorMapping) sensorObj;
                            mappedSensor.setRegisterID(NO_SENSOR_REGISTER);
                        }

                    }
                    filteredTree.refresh();
                    setSensorMapList();
                }
            }

        } finally {
            getShell().setCursor(theDefaultCursor);
            getShell().setEnabled(true);
        }
    }

    /**
     * Assigns consecutive free registers to the selected mappings, starting from a register the
     * user enters (31000 by default). The dialog's validator is given the number of selected rows.
     */
    private void autoGenerateRegisters() {

        try {
            getShell().setCursor(theWaitCursor);
            getShell().setEnabled(false);

            if (filteredTree.getTree().getSelectionCount() > 0) {

                int autoRegValue = MIN_SENSOR_REGISTER;
                InputDialog dlg = new InputDialog(Display.getDefault().getActiveShell(), Messages.editAutoGenStartRegisterTitle,
                        Messages.editAutoGenStartRegisterMsg, Integer.toString(MIN_SENSOR_REGISTER), new AutoGenStartRegisterValidator(
                                filteredTree.getTree().getSelectionCount()));
                if (Window.OK == dlg.open()) {
                    autoRegValue = Integer.parseInt(dlg.getValue());
                    List<ModbusSlaveDeviceSensorMapping> selectedSensors = new ArrayList<ModbusSlaveDeviceSensorMapping>();
                    // Every selected mapping is unmapped before the used list is built, so its old
                    // registers count as free.
                    for (int index = 0; index < filteredTree.getTree().getSelectionCount(); index++) {
                        Object sensorObj = filteredTree.getTree().getSelection()[index].getData();
                        if (sensorObj instanceof ModbusSlaveDeviceSensorMapping) {
                            ModbusSlaveDeviceSensorMapping mappedSensor = (ModbusSlaveDeviceSensorMapping) sensorObj;
                            mappedSensor.setRegisterID(NO_SENSOR_REGISTER);
                            selectedSensors.add(mappedSensor);
                        }
                    }
                    List<Integer> usedRegisterList = getUsedRegisterList(NO_SENSOR_REGISTER, false);

                    for (ModbusSlaveDeviceSensorMapping sensorMap : selectedSensors) {
                        // Skips forward by this mapping's own count while its first or last
                        // register is taken. Example: start 31000, count 2, with 31000 and 31001
                        // used, moves to 31002; that span is free, so it is assigned and the next
                        // mapping starts at 31004.
                        while (usedRegisterList.contains(autoRegValue)
                                || usedRegisterList.contains(autoRegValue + sensorMap.getNumRegisters() - 1)) {
                            autoRegValue += sensorMap.getNumRegisters();
                        }

                        // A mapping that would start past 39999 keeps the -1 it was given above
                        // and stays unmapped.
                        if (autoRegValue <= MAX_SENSOR_REGISTER) {
                            sensorMap.setRegisterID(autoRegValue);
                        }
                        autoRegValue += sensorMap.getNumRegisters();
                    }
                }
                // Runs even when the start-register dialog is cancelled; in that case the
                // selection is unchanged and the same list is sent again.
                filteredTree.refresh();
                setSensorMapList();
            }
        } finally {
            getShell().setCursor(theDefaultCursor);
            getShell().setEnabled(true);
        }
    }

    /**
     * Follows the JFace input-validator contract: null means valid and any other string is the
     * error shown. -1 is accepted; a register in the used list is rejected as a duplicate;
     * anything outside 31000 to 39999 gets the range message. Example: "30500" gives the range
     * message.
     */
    private static class ModbusSensorRegisterValidator implements IInputValidator {

        List<Integer> usedRegisters;

        public ModbusSensorRegisterValidator(List<Integer> usedRegisters) {
            this.usedRegisters = usedRegisters;
        }

        @Override
        public String isValid(String newText) {
            try {
                int newValue = Integer.parseInt(newText);

                // -1 is checked first, so it passes even though it lies outside the range.
                if (newValue == NO_SENSOR_REGISTER) {
                    return null;
                } else if (usedRegisters.contains(newValue)) {
                    return Messages.requiresUniqueRegisterId;
                } else if (newValue < MIN_SENSOR_REGISTER || newValue > MAX_SENSOR_REGISTER) {
                    return MessageFormat.format(Messages.invalidSensorRegisterId, Integer.toString(MIN_SENSOR_REGISTER),
                            Integer.toString(MAX_SENSOR_REGISTER), Integer.toString(NO_SENSOR_REGISTER));
                } else {
                    return null;
                }
            } catch (NumberFormatException ex) {
                // Text that does not parse is accepted only when it is empty or equals the
                // no-register message, which editSensorMap reads back as unmapped.
                if (!newText.equals(Integer.toString(NO_SENSOR_REGISTER)) && !newText.equals(Messages.noRegisterMap) && !newText.isEmpty()) {
                    return MessageFormat.format(Messages.invalidSensorRegisterId, Integer.toString(MIN_SENSOR_REGISTER),
                            Integer.toString(MAX_SENSOR_REGISTER), Integer.toString(NO_SENSOR_REGISTER));
                }
                return null;
            }
        }
    }

    /**
     * Accepts only the whole numbers 1 and 2; any other number or non-numeric text gets the same
     * error message.
     */
    private static class ModbusSensorRegisterSizeValidator implements IInputValidator {

        @Override
        public String isValid(String newText) {
            try {
                int newValue = Integer.parseInt(newText);

                if (newValue >= MIN_REGISTER_COUNT && newValue <= MAX_REGISTER_COUNT) {
                    return null;
                }

                return MessageFormat.format(Messages.invalidRegisterSizeError, Integer.toString(MIN_REGISTER_COUNT),
                        Integer.toString(MAX_REGISTER_COUNT));
            } catch (NumberFormatException ex) {
                return MessageFormat.format(Messages.invalidRegisterSizeError, Integer.toString(MIN_REGISTER_COUNT),
                        Integer.toString(MAX_REGISTER_COUNT));
            }
        }
    }

    /**
     * Checks the auto-generate start register. It must lie in 31000 to 39999, and start plus the
     * number of selected rows must not exceed 40000. Example: three selected rows pass at 39997
     * (total 40000) and fail at 39998 (total 40001).
     */
    private static class AutoGenStartRegisterValidator implements IInputValidator {

        private int selectedCount = 0;

        public AutoGenStartRegisterValidator(int selectedCount) {
            this.selectedCount = selectedCount;
        }

        @Override
        public String isValid(String newText) {
            try {
                int newValue = Integer.parseInt(newText);

                if (newValue < MIN_SENSOR_REGISTER || newValue > MAX_SENSOR_REGISTER) {
                    return MessageFormat.format(Messages.invalidAutoGenStartRegister, Integer.toString(MIN_SENSOR_REGISTER),
                            Integer.toString(MAX_SENSOR_REGISTER));
                } else {
                    // The bound counts one register per selected row. Two-register mappings that
                    // still run past 39999 are left unmapped by autoGenerateRegisters.
                    if (newValue + selectedCount > MAX_SENSOR_REGISTER + 1) {
                        return MessageFormat.format(Messages.startingRegisterTooHigh, MAX_SENSOR_REGISTER);
                    }
                    return null;
                }
            } catch (NumberFormatException ex) {
                return MessageFormat.format(Messages.invalidAutoGenStartRegister, Integer.toString(MIN_SENSOR_REGISTER),
                        Integer.toString(MAX_SENSOR_REGISTER));
            }
        }
    }
}
