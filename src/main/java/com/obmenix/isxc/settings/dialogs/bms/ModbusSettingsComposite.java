/*
 * Builds the BMS settings panel. It has a checkbox that switches the Modbus service on or off, and
 * a sortable, filterable tree of device-to-slave-address mappings with buttons to auto-assign,
 * clear or edit addresses. At construction it reads the current service mode and fetches the
 * mapping list from the connected server under a busy cursor. Only after that does it build the
 * widgets, so the tree's input is already loaded. Address actions edit the selected mapping
 * objects, refresh the tree and upload deviceMaps to the server as soon as they finish. The on/off
 * flag is stored into serviceStatus only when getServiceEnablement is called.
 */
package com.obmenix.isxc.settings.dialogs.bms;

import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.login.ServerConnectionData;
import com.obmenix.isxc.settings.Messages;
import com.obmenix.isxc.settings.dialogs.bms.contentproviders.DeviceContentProvider;
import com.obmenix.isxc.settings.dialogs.bms.labelproviders.HostnameLabelProvider;
import com.obmenix.isxc.settings.dialogs.bms.labelproviders.LabelLabelProvider;
import com.obmenix.isxc.settings.dialogs.bms.labelproviders.LocationLabelProvider;
import com.obmenix.isxc.settings.dialogs.bms.labelproviders.ModelLabelProvider;
import com.obmenix.isxc.settings.dialogs.bms.labelproviders.ParentDeviceLabelProvider;
import com.obmenix.isxc.settings.dialogs.bms.labelproviders.SlaveAddressLabelProvider;
import com.obmenix.isxc.settings.dialogs.bms.labelproviders.TypeLabelProvider;
import com.obmenix.isxc.settings.dialogs.bms.sorters.SlaveAddressSorter;
import com.obmenix.isxc.settings.model.license.IsLicenseTrialPropertyTester;
import com.obmenix.isxc.settings.model.modbus.IModbusSettingsService;
import com.obmenix.isxc.settings.requesters.GetModbusSlaveDeviceMapRequester;
import com.obmenix.isxc.settings.requesters.SetModbusSlaveDeviceMapRequester;
import com.obmenix.isxc.widgetutils.filters.TreeViewerPatternFilter;
import com.obmenix.isxc.widgetutils.sorters.AbstractInvertableViewerSorter;
import com.obmenix.isxc.widgetutils.sorters.GenericTextSorter;
import com.obmenix.isxc.widgetutils.sorters.TreeSortSelectionListener;
import com.obmenix.isxc.widgetutils.views.FilteredTreeWithFilter;
import com.obmenix.varlib.model.modbusslave.ModbusServiceStatus;
import com.obmenix.varlib.model.modbusslave.ModbusSlaveDeviceMapping;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

//This class is the top-level content of the BMS settings
//dialog
public class ModbusSettingsComposite extends Composite {

  /**
   * Service on/off checkbox; its selection drives the enablement of the tree and all four buttons,
   * and getServiceEnablement copies it into serviceStatus.
   */
  private Button enabled;

  /**
   * Viewer of the filtered tree; its input is deviceMaps, and the data of its selected items are
   * the mappings the buttons act on.
   */
  private TreeViewer filteredTree;

  /**
   * Device service handed to the parent-device column's label provider, so it must be set before
   * setupColumns runs.
   */
  private IDeviceService dService;

  private Button editDeviceButton;

  private Button autoAssignSlaveIdButton;

  private Button removeSlaveIdButton;

  private Button selectAllButton;

  /**
   * Parent passed to the constructor, used for its display while the device list is fetched.
   */
  private final Composite theParent;

  /**
   * Slave-device mappings fetched from the server; they are the tree input, the source of used
   * addresses for getNextSlaveAddr and getAvailableSlaveAddr, and the list uploaded by
   * setDeviceMapList.
   */
  private List<ModbusSlaveDeviceMapping> deviceMaps;

  /**
   * BMS mode read from the settings service at construction; getServiceEnablement returns it with
   * its enabled flag updated.
   */
  private ModbusServiceStatus serviceStatus;

  private GetModbusSlaveDeviceMapRequester modbusRequester;

  public ModbusSettingsComposite(final Composite parent, int style) {
    super(parent, style);
    theParent = parent;
    initializeSettings();
  }

  /**
   * Order matters here: deviceMaps must be loaded before setInput, dService before setupColumns,
   * and addButtons before updateEnablement, which dereferences every button.
   */
  private void initializeSettings() {
    //setup our services
    dService =
        PlatformUI.getWorkbench()
            .getService(IDeviceService.class);
    final IModbusSettingsService iModbusSettingsService =
        PlatformUI
            .getWorkbench().getService(IModbusSettingsService.class);

    serviceStatus = iModbusSettingsService.getBMSMode();

    // setup BMS feature if not in trial mode
    final boolean isLicenseNotTrial =
        !new IsLicenseTrialPropertyTester().test(null, null, null, null);

    // request all the server info
    requestDeviceList();

    setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    setLayout(new GridLayout(1, false));

    final Composite comp = new Composite(this, SWT.NONE);
    comp.setLayout(new GridLayout(1, false));
    comp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

    enabled = new Button(comp, SWT.CHECK);
    enabled.setText(Messages.bmsEnabled);
    enabled.setSelection(serviceStatus.isServiceEnabled());
    // In trial mode the checkbox shows the stored state but cannot be changed, so the tree and
    // buttons keep the enablement that state gives.
    enabled.setEnabled(isLicenseNotTrial);

    // create a filtered tree control to manage our devices
    filteredTree =
        new FilteredTreeWithFilter(comp, SWT.MULTI | SWT.V_SCROLL
            | SWT.BORDER | SWT.FULL_SELECTION,
            new TreeViewerPatternFilter()).getViewer();

    filteredTree.getTree().setLayoutData(
        new GridData(SWT.FILL, SWT.FILL, true, true));
    filteredTree.setContentProvider(new DeviceContentProvider());
    filteredTree.getTree().setLinesVisible(true);
    filteredTree.getTree().setHeaderVisible(true);
    // Double-clicking a row does the same as the modify-address button.
    filteredTree.addDoubleClickListener(new IDoubleClickListener() {
      @Override
      public void doubleClick(DoubleClickEvent event) {
        editSlaveId();
      }
    });

    filteredTree.addSelectionChangedListener(new ISelectionChangedListener() {
      @Override
      public void selectionChanged(SelectionChangedEvent event) {
        // Any selection change unchecks the select-all box; Tree.selectAll itself sends no
        // selection event, so this does not undo the checkbox's own action.
        selectAllButton.setSelection(false);
        // Auto-assign and remove act on every selected row, so they need at least one; editing
        // handles a single row, so its button needs exactly one.
        if (filteredTree.getTree().getSelectionCount() > 0) {
          autoAssignSlaveIdButton.setEnabled(true);
          removeSlaveIdButton.setEnabled(true);
        }
        else {
          autoAssignSlaveIdButton.setEnabled(false);
          removeSlaveIdButton.setEnabled(false);
        }

        if (filteredTree.getTree().getSelectionCount() == 1)
          editDeviceButton.setEnabled(true);
        else
          editDeviceButton.setEnabled(false);
      }
    });

    setupColumns();

    // deviceMaps is already filled here because requestDeviceList ran synchronously above.
    filteredTree.setInput(deviceMaps);

    addButtons(comp);

    // Initial enablement follows the stored service state; the listener added next keeps it in
    // step when the user toggles the checkbox.
    updateEnablement();

    enabled.addSelectionListener(new SelectionAdapter() {

      @Override
      public void widgetSelected(SelectionEvent e) {
        updateEnablement();
      }
    });

  }

  /**
   * Mirrors the checkbox onto the tree and all four buttons; when enabling, every button is
   * switched on regardless of how many rows are selected, until the next selection change
   * recomputes them.
   */
  private void updateEnablement() {
    filteredTree.getControl().setEnabled(enabled.getSelection());
    filteredTree.getTree().setEnabled(enabled.getSelection());
    editDeviceButton.setEnabled(enabled.getSelection());
    autoAssignSlaveIdButton.setEnabled(enabled.getSelection());
    removeSlaveIdButton.setEnabled(enabled.getSelection());
    selectAllButton.setEnabled(enabled.getSelection());
  }

  /**
   * Writes the checkbox state into the shared serviceStatus object and returns that same object,
   * so the caller gets the mode read at startup with only the enabled flag changed.
   */
  public ModbusServiceStatus getServiceEnablement() {
    serviceStatus.setServiceEnabled(enabled.getSelection());

    return serviceStatus;
  }

  /**
   * Blocks the UI thread behind a busy cursor while the mappings are fetched from the host of the
   * current server connection; the result replaces deviceMaps.
   */
  private void requestDeviceList() {
    // display busy indicator while request is performed
    BusyIndicator.showWhile(theParent.getDisplay(), new Runnable() {
      @Override
      public void run() {
        modbusRequester =
            new GetModbusSlaveDeviceMapRequester(ServerConnectionData
                .getInstance().getHost());
        modbusRequester.run();
        deviceMaps = modbusRequester.getModbusSlaveDeviceMappings();
      }
    });
  }

  /**
   * Uploads the whole deviceMaps list, not only the changed entries, to the connected server,
   * blocking under a busy cursor.
   */
  private void setDeviceMapList() {
    // display busy indicator while request is performed
    BusyIndicator.showWhile(Display.getDefault(), new Runnable() {
      @Override
      public void run() {
        SetModbusSlaveDeviceMapRequester deviceMapSetter =
            new SetModbusSlaveDeviceMapRequester(ServerConnectionData
                .getInstance().getHost(), deviceMaps);
        deviceMapSetter.run();
      }
    });
  }

  // Add the buttons for the Settings Dialog
  private void addButtons(final Composite parent) {
    // make a bar for the buttons
    final Composite buttonBar = new Composite(parent, SWT.NONE);
    // Two columns: the select-all checkbox at the top left and the three action buttons aligned
    // right in one row.
    buttonBar.setLayout(new GridLayout(2, false));
    buttonBar.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
        false));

    // one set of buttons on the left, and one set of buttons on the right
    final Composite leftButtons = new Composite(buttonBar, SWT.NONE);
    leftButtons.setLayout(new GridLayout(1, false));
    leftButtons.setLayoutData(new GridData(SWT.FILL, SWT.TOP,
        false, false));

    final Composite rightButtons = new Composite(buttonBar, SWT.NONE);
    rightButtons.setLayout(new GridLayout(3, false));
    rightButtons.setLayoutData(new GridData(SWT.RIGHT, SWT.BOTTOM,
        true, false));

    selectAllButton = new Button(leftButtons, SWT.CHECK);
    selectAllButton.setLayoutData(new GridData(SWT.BEGINNING,
        SWT.TOP, false, false));
    selectAllButton.setText(Messages.selectAll);
    selectAllButton.addSelectionListener(new SelectionListener() {

      @Override
      public void widgetDefaultSelected(SelectionEvent e) {
      }

      @Override
      public void widgetSelected(SelectionEvent e) {

        // Checking selects every row the tree shows, then sets the buttons here, since
        // Tree.selectAll sends no selection event; edit stays enabled only if that leaves exactly
        // one row selected.
        if (selectAllButton.getSelection()) {
          filteredTree.getTree().setFocus();
          filteredTree.getTree().selectAll();

          if (filteredTree.getTree().getSelectionCount() != 1) {
            editDeviceButton.setEnabled(false);
          }
          else {
            editDeviceButton.setEnabled(true);
          }

          if (filteredTree.getTree().getSelectionCount() > 0) {
            removeSlaveIdButton.setEnabled(true);
            autoAssignSlaveIdButton.setEnabled(true);
          }
          else {
            removeSlaveIdButton.setEnabled(false);
            autoAssignSlaveIdButton.setEnabled(false);
          }
        }
        else {
          // Unchecking clears the selection, so every selection-based action is disabled.
          filteredTree.getTree().deselectAll();
          editDeviceButton.setEnabled(false);
          removeSlaveIdButton.setEnabled(false);
          autoAssignSlaveIdButton.setEnabled(false);
        }
      }
    });

    editDeviceButton = new Button(rightButtons, SWT.PUSH);
    editDeviceButton.setLayoutData(new GridData(SWT.END, SWT.BOTTOM,
        false, false));
    editDeviceButton.setText(Messages.modifyAddress);
    // Created disabled; the tree's selection listener and updateEnablement switch it on later.
    editDeviceButton.setEnabled(false);
    editDeviceButton.addSelectionListener(new SelectionListener() {

      @Override
      public void widgetDefaultSelected(SelectionEvent e) {
      }

      @Override
      public void widgetSelected(SelectionEvent e) {
        editSlaveId();
      }
    });

    autoAssignSlaveIdButton = new Button(rightButtons, SWT.PUSH);
    autoAssignSlaveIdButton.setLayoutData(new GridData(SWT.END,
        SWT.BOTTOM, false, false));
    autoAssignSlaveIdButton
        .setText(Messages.btnAutoGenDeviceSlaveMapLabel);
    autoAssignSlaveIdButton.setEnabled(false);
    autoAssignSlaveIdButton.addSelectionListener(new SelectionListener() {

      @Override
      public void widgetDefaultSelected(SelectionEvent e) {
      }

      @Override
      public void widgetSelected(SelectionEvent e) {
        assignSlaveIds();
      }
    });

    removeSlaveIdButton = new Button(rightButtons, SWT.PUSH);
    removeSlaveIdButton.setLayoutData(new GridData(SWT.END,
        SWT.BOTTOM, false, false));
    removeSlaveIdButton.setText(Messages.btnRemoveSlaveIdLabel);
    removeSlaveIdButton.setEnabled(false);
    removeSlaveIdButton.addSelectionListener(new SelectionListener() {

      @Override
      public void widgetDefaultSelected(SelectionEvent e) {
      }

      @Override
      public void widgetSelected(SelectionEvent e) {
        removeSlaveIds();
      }
    });
  }

  // returns the next available slave address to use
  private int getNextSlaveAddr() {
    // Scans 1 to 247 and stops at the first address no mapping uses: with mappings on 1, 2 and 4,
    // the scan finds 1 and 2 taken and returns 3.
    int nextAddr = 1;
    final int maxSlaveAddr = 247;
    boolean maxReached = false;

    // NetBotz min slave address is 1 max is 247
    for (nextAddr = 1; nextAddr < (maxSlaveAddr + 1); nextAddr++) {
      boolean foundID = false;

      // Each call rescans deviceMaps from the start, so one call can take up to 247 passes over
      // the list.
      for (final ModbusSlaveDeviceMapping device : deviceMaps) {
        if (nextAddr == device.getSlaveAddr()) {
          foundID = true;

          // The scan only reaches 247 if every lower address was taken, so finding 247 taken as
          // well means the range is full and -1 is returned.
          if (nextAddr == maxSlaveAddr) {
            maxReached = true;
          }

          break;
        }
      }

      if (!foundID) {
        break;
      }
    }

    if (maxReached) {
      return -1;
    }
    return nextAddr;
  }

  // returns a list of available slave addresses to use
  private List<Integer> getAvailableSlaveAddr() {
    // Builds the ascending list of addresses in 1 to 247 that no mapping uses; a cleared address
    // of -1 lies outside the range and blocks nothing. With mappings on 1, 2 and 4, the list
    // starts 3, 5, 6.
    final List<Integer> availableAddrs = new ArrayList<Integer>();
    final List<Integer> usedAddrs = new ArrayList<Integer>();

    for (final ModbusSlaveDeviceMapping deviceSlaveMap : deviceMaps) {
      usedAddrs.add(deviceSlaveMap.getSlaveAddr());
    }

    final int maxSlaves = 247;
    // NetBotz min slave address is 1 max is 247
    for (int i = 1; i <= maxSlaves; i++) {
      if (!usedAddrs.contains(i)) {
        availableAddrs.add(i);
      }
    }

    return availableAddrs;
  }

  // Assigns a slave id to the highlighted devices.
  private void assignSlaveIds() {
    // The refresh and upload after this block run whether or not a row was selected or the user
    // confirmed.
    if (filteredTree.getTree().getSelectionCount() > 0) {
      if (MessageDialog.openConfirm(Display.getDefault()
          .getActiveShell(), Messages.confirmationTitle,
          Messages.autoAssignSlaveIdConfirmationMsg)) {
        final List<ModbusSlaveDeviceMapping> selectedDeviceList =
            new ArrayList<ModbusSlaveDeviceMapping>();

        for (int index = 0; index < filteredTree.getTree()
            .getSelectionCount(); index++) {
          final Object deviceObj =
              filteredTree.getTree().getSelection()[index].getData();

          if (deviceObj instanceof ModbusSlaveDeviceMapping) {
            final ModbusSlaveDeviceMapping deviceMap =
                (ModbusSlaveDeviceMapping) deviceObj;
            // All selected addresses are cleared first so that their old numbers count as free
            // when new ones are picked below.
            deviceMap.setSlaveAddr(-1);
            selectedDeviceList.add(deviceMap);
          }
        }

        boolean isMaxExceeded = false;
        for (final ModbusSlaveDeviceMapping selectedDevice : selectedDeviceList) {
          // Addresses are picked one by one in selection order. Once the range is full,
          // getNextSlaveAddr gives -1, which is stored so the device ends up without an address,
          // and one warning is shown after the loop.
          final int newAddress = getNextSlaveAddr();

          if (newAddress == -1) {
            isMaxExceeded = true;
          }

          selectedDevice.setSlaveAddr(newAddress);
        }

        if (isMaxExceeded) {
          MessageDialog.openWarning(Display.getDefault()
              .getActiveShell(), Messages.maxNumSlaveIdsTitle,
              Messages.maxNumSlaveIdsMsg);
        }
      }
    }

    // Refresh so the slave-address column shows the new values before the upload.
    filteredTree.refresh();

    setDeviceMapList();
  }

  // Removes slave ids for all of the selected devices.
  private void removeSlaveIds() {
    if (filteredTree.getTree().getSelectionCount() > 0) {
      if (MessageDialog.openConfirm(Display.getDefault()
          .getActiveShell(), Messages.confirmationTitle,
          Messages.removeSlaveIdConfirmationMsg)) {

        for (int index = 0; index < filteredTree.getTree()
            .getSelectionCount(); index++) {
          final Object deviceObj =
              filteredTree.getTree().getSelection()[index].getData();

          if (deviceObj instanceof ModbusSlaveDeviceMapping) {
            final ModbusSlaveDeviceMapping deviceMap =
                (ModbusSlaveDeviceMapping) deviceObj;

            // -1 is the value this class uses for a device without a slave address, the same value
            // assignSlaveIds stores when the range is full.
            deviceMap.setSlaveAddr(-1);
          }
        }
      }
    }

    filteredTree.refresh();

    setDeviceMapList();
  }

  // Edits the slave id for the highlighted device.
  private void editSlaveId() {
    // Only the first selected row is edited, even when several are selected.
    if (filteredTree.getTree().getSelection().length > 0) {

      final Object devObj =
          filteredTree.getTree().getSelection()[0].getData();
      if (devObj instanceof ModbusSlaveDeviceMapping) {
        final ModbusSlaveDeviceMapping mappedDevice =
            (ModbusSlaveDeviceMapping) devObj;

        // @TODO check for UI thread or only one call to open dialog is
        // possible
        final int curId = mappedDevice.getSlaveAddr();
        // The device's own address counts as used, so it is missing from this list; it is added
        // back below so the dialog can offer keeping it.
        final List<Integer> availIds = getAvailableSlaveAddr();

        // place current id in the proper location depending on the actual
        // number
        if (curId >= 0) {
          int previousId = 0;
          int location = 0;
          for (final Integer nextInt : availIds) {
            // Finds the first gap between consecutive entries that curId falls into. With
            // available [3, 4, 8] and curId 5, the checks fail at 3 and 4 and stop at 8, inserting
            // at index 2 to give [3, 4, 5, 8]. If curId is above every entry, it is appended.
            if ((curId > previousId) && (curId < nextInt)) {
              break;
            }
            previousId = nextInt;
            location++;
          }

          availIds.add(location, curId);
        }

        final ModbusSensorSettingsDialog esad =
            new ModbusSensorSettingsDialog(Display.getDefault()
                .getActiveShell(), mappedDevice, availIds);

        // Changes are uploaded only when the dialog is confirmed; the tree is refreshed either
        // way.
        if (Dialog.OK == esad.open()) {
          setDeviceMapList();
        }

        filteredTree.refresh();
      }
    }
  }

  private void setupColumns() {
    // The four arrays are parallel and indexed by column, with clps.length driving the loop, so a
    // new column needs an entry in each.
    final ColumnLabelProvider clps[] =
      new ColumnLabelProvider[] { new SlaveAddressLabelProvider(),
        new HostnameLabelProvider(),
        new LabelLabelProvider(),
        new ParentDeviceLabelProvider(dService),
        new LocationLabelProvider(),
        new TypeLabelProvider(),
        new ModelLabelProvider() };

    final String titles[] =
      new String[] { Messages.slaveAddress, Messages.hostname,
        Messages.label, Messages.columnParentDevice,
        Messages.location, Messages.deviceType, Messages.model };

    final int widths[] = new int[] { 110, 150, 150, 150, 140, 150, 200 };

    final AbstractInvertableViewerSorter sorters[] =
      new AbstractInvertableViewerSorter[] {
        new SlaveAddressSorter(clps[0], clps[1]),
        new GenericTextSorter(clps[1]),
        new GenericTextSorter(clps[2]),
        new GenericTextSorter(clps[3]),
        new GenericTextSorter(clps[4]),
        new GenericTextSorter(clps[5]),
        new GenericTextSorter(clps[6]) };

    for (int i = 0; i < clps.length; i++) {
      final ColumnLabelProvider columnLabelProvider = clps[i];
      final String title = titles[i];
      final TreeViewerColumn tvc =
          new TreeViewerColumn(filteredTree, SWT.LEFT);
      tvc.setLabelProvider(columnLabelProvider);
      tvc.getColumn().setText(title);
      tvc.getColumn().setWidth(widths[i]);

      // add the sorting selection listener to this column, on the
      // default column, set it as the active sort column
      final TreeSortSelectionListener tssl =
          new TreeSortSelectionListener(filteredTree, tvc.getColumn(),
              sorters[i], SWT.DOWN, false);
      // Only column 0 is made the active sort, so the table opens ordered by slave address.
      if (i == 0) {
        tssl.chooseColumnForSorting();
      }
    }
  }

}
