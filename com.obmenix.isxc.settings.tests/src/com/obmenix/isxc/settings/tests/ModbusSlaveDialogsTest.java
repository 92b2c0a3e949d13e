/*
 * Drives the Modbus slave settings dialogs and checks both the widgets and what the server stores
 * afterwards. Dialogs are opened through open, which turns off blocking so the test keeps running
 * while the shell is up. Rows are chosen with pick, which sets the selection and fires the
 * Selection event that the dialogs listen to. Results are read back from the server with new
 * requesters (devices, registers, address), so each assertion checks saved state rather than what
 * the tree shows. One test turns the BMS service on and turns it off again in a finally block,
 * because the trial-licence test expects it off.
 */
package com.obmenix.isxc.settings.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.text.MessageFormat;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

import com.obmenix.isxc.login.ServerConnectionData;
import com.obmenix.isxc.settings.Messages;
import com.obmenix.isxc.settings.dialogs.bms.AddModbusDevicesDialog;
import com.obmenix.isxc.settings.dialogs.bms.ChooseDestinationDevicesDialog;
import com.obmenix.isxc.settings.dialogs.bms.ModbusSensorSettingsDialog;
import com.obmenix.isxc.settings.dialogs.bms.ModbusSettingsDialog;
import com.obmenix.isxc.settings.model.modbus.IModbusSettingsService;
import com.obmenix.isxc.settings.requesters.GetModbusSlaveDeviceMapRequester;
import com.obmenix.isxc.settings.requesters.GetModbusSlaveSensorMapRequester;
import com.obmenix.isxc.widgetutils.dialogs.DoubleInputDialog;
import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.modbusslave.ModbusServiceStatus;
import com.obmenix.varlib.model.modbusslave.ModbusSlaveDeviceMapping;
import com.obmenix.varlib.model.modbusslave.ModbusSlaveDeviceSensorMapping;

/** The BMS (Modbus slave) dialogs, opened as their callers open them: nothing in the program does. */
public class ModbusSlaveDialogsTest {

    /**
     * With blocking left on, Window.open would run its own event loop until the window closed, and
     * the test would never reach its next line. The window is returned with its own type so
     * callers can use it directly.
     */
    private static <W extends Window> W open(W window) {
        window.setBlockOnOpen(false);
        window.open();
        Ui.pump();
        return window;
    }

    private static List<ModbusSlaveDeviceMapping> devices() {
        // Each call sends a new request to the current connection host, so the list includes every
        // change saved since the previous call.
        GetModbusSlaveDeviceMapRequester get = new GetModbusSlaveDeviceMapRequester(ServerConnectionData.getInstance().getHost());
        get.run();
        return get.getModbusSlaveDeviceMappings();
    }

    /** Each sensor's label with its register and count, as the server has them. */
    private static Map<String, String> registers(String device) {
        GetModbusSlaveSensorMapRequester get = new GetModbusSlaveSensorMapRequester(ServerConnectionData.getInstance().getHost(), device);
        get.run();
        // The LinkedHashMap keeps the server's order, and if a label appears twice only its last
        // value is kept. Each value reads as register/count; for example, a sensor at 31100 with
        // one register gives 31100/1, the form the assertions compare against.
        Map<String, String> map = new LinkedHashMap<>();
        for (ModbusSlaveDeviceSensorMapping sensor : get.getModbusSlaveSensorMappings()) {
            map.put(sensor.getSensor().getLabel(), sensor.getRegisterID() + "/" + sensor.getNumRegisters());
        }
        return map;
    }

    /** Selects the rows showing these texts in the column, as clicks on them do. */
    private static void pick(Tree tree, int column, String... texts) {
        List<TreeItem> items = new ArrayList<>();
        for (TreeItem item : tree.getItems()) {
            // Matching is exact against the given column's text, so several names can be selected
            // at once for the bulk actions.
            if (List.of(texts).contains(item.getText(column))) {
                items.add(item);
            }
        }
        tree.setSelection(items.toArray(new TreeItem[0]));
        Event event = new Event();
        // The event names the first matching row. If no row matches, items.get(0) throws
        // IndexOutOfBoundsException, so a mistyped label fails the test here rather than at a
        // later assertion.
        event.item = items.get(0);
        // In SWT, setSelection called from code sends no Selection event, so the dialog's
        // listeners would not see the chosen rows without this notify.
        tree.notifyListeners(SWT.Selection, event);
        Ui.pump();
    }

    /** ModbusSettingsComposite.editSlaveId: the device's map and the free addresses with its own. */
    private static ModbusSensorSettingsDialog openAddress(String deviceId, List<ModbusSlaveDeviceMapping> maps) {
        // The device's own mapping is found by getEncID; get throws NoSuchElementException if no
        // mapping has that id.
        ModbusSlaveDeviceMapping map = maps.stream().filter(m -> m.getEncID().equals(deviceId)).findFirst().get();
        List<Integer> free = new ArrayList<>();
        // Scans the Modbus unicast range 1 to 247. An address is kept when no mapping holds it or
        // when it is this device's own. For example, with mappings at 1 and 9 and this device at
        // 9, the list is 2 to 247, which includes 9 but not 1.
        for (int i = 1; i <= 247; i++) {
            int address = i;
            if (address == map.getSlaveAddr() || maps.stream().noneMatch(m -> m.getSlaveAddr() == address)) {
                free.add(address);
            }
        }
        return open(new ModbusSensorSettingsDialog(Ui.shell(), map, free));
    }

    private static Button okButton(Window dialog) {
        // JFace dialogs store each button's id as its data, so OK is found by that id whatever its
        // label text says.
        return Ui.find(dialog.getShell(), Button.class, b -> Integer.valueOf(IDialogConstants.OK_ID).equals(b.getData()));
    }

    @Test
    public void bmsCannotBeTurnedOnOnATrialLicence() {
        IModbusSettingsService service = PlatformUI.getWorkbench().getService(IModbusSettingsService.class);
        ModbusSettingsDialog dialog = open(new ModbusSettingsDialog(Ui.shell()));
        Button enabled = Ui.button(dialog.getShell(), Messages.bmsEnabled);
        // On this licence the check box must be both disabled and clear. The tree and the modify
        // button must be disabled as well.
        assertFalse(enabled.isEnabled());
        assertFalse(enabled.getSelection());
        Tree tree = Ui.find(dialog.getShell(), Tree.class, t -> true);
        assertFalse(tree.isEnabled());
        assertFalse(Ui.button(dialog.getShell(), Messages.modifyAddress).isEnabled());
        // sorted by address, the devices without one last
        assertEquals(devices().size(), tree.getItemCount());
        assertEquals("1", tree.getItem(0).getText(0));
        assertEquals("Rack A3 Monitor", tree.getItem(0).getText(2));
        // The last row shows the no-register-map text in the address column instead of a number.
        assertEquals(Messages.noRegisterMap, tree.getItem(tree.getItemCount() - 1).getText(0));
        Ui.press(dialog.getShell(), IDialogConstants.OK_ID);
        // Pressing OK while the controls are locked must not switch the service on.
        assertFalse(service.getBMSMode().isServiceEnabled());
    }

    @Test
    public void addressAndRegistersAreSaved() {
        List<ModbusSlaveDeviceMapping> maps = devices();
        ModbusSensorSettingsDialog dialog = openAddress("modbus-pm-1", maps);
        Tree tree = Ui.find(dialog.getShell(), Tree.class, t -> true);
        // Rows follow register order: row 1 is Power at 31001 in kW, and row 0 lists its value
        // meanings in column 4.
        assertEquals("31001", tree.getItem(1).getText(0));
        assertEquals("Power", tree.getItem(1).getText(2));
        assertEquals("kW", tree.getItem(1).getText(3));
        assertEquals("{0 = Normal, 1 = Error}", tree.getItem(0).getText(4));

        pick(tree, 2, "Power");
        List<String> errors = new ArrayList<>();
        // The lambda handles the register dialog that the click below opens. For each bad
        // start/count pair it records an empty string if OK stayed enabled, or the dialog's label
        // texts if not. It then saves start 31100 with one register.
        Ui.whenOpen(DoubleInputDialog.class, d -> {
            List<Text> texts = Ui.findAll(d.getShell(), Text.class);
            Button ok = okButton(d);
            for (String[] bad : new String[][] { { "30999", "2" }, { "40000", "1" }, { "31000", "2" }, { "31100", "3" } }) {
                texts.get(0).setText(bad[0]);
                texts.get(1).setText(bad[1]);
                errors.add(ok.isEnabled() ? "" : Ui.labels(d.getShell()));
            }
            texts.get(0).setText("31100");
            texts.get(1).setText("1");
            Ui.press(d.getShell(), IDialogConstants.OK_ID);
        });
        Ui.click(dialog.getShell(), Messages.modifyRegister);
        // All four bad pairs must have left OK disabled, so no entry may be empty.
        assertTrue(errors.stream().noneMatch(String::isEmpty), errors.toString());
        // The third pair, 31000 with two registers, is the one whose text must report a register
        // id that is not unique.
        assertTrue(errors.get(2).contains(Messages.requiresUniqueRegisterId), errors.get(2));
        // This is read from the server, so the new start is already saved while the settings
        // dialog is still open.
        assertEquals("31100/1", registers("modbus-pm-1").get("Power"));

        // a two-register sensor over the next one: OK moves that one on
        pick(tree, 2, "Communication Status");
        // The returned list collects the messages that were answered; its first entry must carry
        // the overlap warning.
        List<String> asked = Ui.answer(0);
        Ui.whenOpen(DoubleInputDialog.class, d -> {
            Ui.findAll(d.getShell(), Text.class).get(0).setText("31002");
            Ui.findAll(d.getShell(), Text.class).get(1).setText("2");
            Ui.press(d.getShell(), IDialogConstants.OK_ID);
        });
        Ui.click(dialog.getShell(), Messages.modifyRegister);
        assertTrue(asked.get(0).contains(Messages.errorOverlappingRegisterMsg), asked.toString());
        Map<String, String> registers = registers("modbus-pm-1");
        // Communication Status now covers 31002 and 31003, and Temperature is expected to have
        // moved to 31006 with two registers.
        assertEquals("31002/2", registers.get("Communication Status"));
        assertEquals("31006/2", registers.get("Temperature"));

        // moved on past a sensor that its second register would overlap
        pick(tree, 2, "Serial Number");
        Ui.whenOpen(DoubleInputDialog.class, d -> {
            // Only the start field is set, so Serial Number keeps its current register count and
            // moves to 31009.
            Ui.findAll(d.getShell(), Text.class).get(0).setText("31009");
            Ui.press(d.getShell(), IDialogConstants.OK_ID);
        });
        Ui.click(dialog.getShell(), Messages.modifyRegister);
        pick(tree, 2, "Power");
        Ui.answer(0);
        Ui.whenOpen(DoubleInputDialog.class, d -> {
            // Power at 31005 with two registers covers 31005 and 31006, which overlaps Temperature
            // at 31006.
            Ui.findAll(d.getShell(), Text.class).get(0).setText("31005");
            Ui.findAll(d.getShell(), Text.class).get(1).setText("2");
            Ui.press(d.getShell(), IDialogConstants.OK_ID);
        });
        Ui.click(dialog.getShell(), Messages.modifyRegister);
        // This is read before the OK press below, so it shows what the server holds while the
        // dialog is open. The assertion comes after the press, so a failed assertion does not
        // leave the dialog open.
        String moved = registers("modbus-pm-1").get("Temperature");

        Ui.press(dialog.getShell(), IDialogConstants.OK_ID);
        // Temperature lands on 31010 rather than on a start whose second register would be 31009,
        // which Serial Number now holds.
        assertEquals("31010/2", moved);
    }

    private static int address(String deviceId) {
        // Each call queries the server again; get throws if no mapping has that id.
        return devices().stream().filter(m -> m.getEncID().equals(deviceId)).findFirst().get().getSlaveAddr();
    }

    @Test
    public void slaveAddressesAreModifiedAssignedAndRemoved() {
        IModbusSettingsService service = PlatformUI.getWorkbench().getService(IModbusSettingsService.class);
        service.setBMSMode(new ModbusServiceStatus(true)); // on at the server already: the trial only locks the check box
        // The finally block turns the service off even when an assertion fails, which leaves the
        // state that bmsCannotBeTurnedOnOnATrialLicence expects.
        try {
            ModbusSettingsDialog dialog = open(new ModbusSettingsDialog(Ui.shell()));
            // The check box stays locked even though the service is on.
            assertFalse(Ui.button(dialog.getShell(), Messages.bmsEnabled).isEnabled());
            Tree tree = Ui.find(dialog.getShell(), Tree.class, t -> true);
            pick(tree, 2, "Power Meter 1");
            Ui.whenOpen(ModbusSensorSettingsDialog.class, d -> {
                Ui.choose(Ui.find(d.getShell(), Combo.class, c -> true), "9");
                Ui.press(d.getShell(), IDialogConstants.OK_ID);
            });
            Ui.click(dialog.getShell(), Messages.modifyAddress);
            // Address 9 is read back from the server, not from the tree.
            assertEquals(9, address("modbus-pm-1"));

            // both get the first free addresses, the old one freed first
            pick(tree, 2, "Power Meter 1", "Chiller 1");
            Ui.answer(0);
            Ui.click(dialog.getShell(), Messages.btnAutoGenDeviceSlaveMapLabel);
            // Checking only the sum leaves open which device got which of the two addresses.
            assertEquals(5, address("modbus-pm-1") + address("modbus-ch-1"));

            pick(tree, 2, "Chiller 1");
            Ui.answer(0);
            Ui.click(dialog.getShell(), Messages.btnRemoveSlaveIdLabel);
            // After removal the server reports -1 for the device's address.
            assertEquals(-1, address("modbus-ch-1"));
            Ui.press(dialog.getShell(), IDialogConstants.OK_ID);
            // OK must leave the service on, even though the check box itself could not be changed.
            assertTrue(service.getBMSMode().isServiceEnabled());
        } finally {
            service.setBMSMode(new ModbusServiceStatus(false));
        }
    }

    @Test
    public void mapIsCopiedToOtherDevices() {
        ModbusSensorSettingsDialog dialog = openAddress("nbpod-00c0b7a10311", devices());
        Ui.whenOpen(ChooseDestinationDevicesDialog.class, d -> {
            Table table = Ui.find(d.getShell(), Table.class, t -> true);
            // Before any row is checked, OK must be disabled.
            assertFalse(okButton(d).isEnabled());
            for (TableItem item : table.getItems()) {
                if (item.getText(1).equals("10.20.1.12")) {
                    item.setChecked(true);
                    // The check mark, the selection and a Selection event are all set, because
                    // setChecked called from code fires no event and the dialog would not see the
                    // row.
                    table.setSelection(item);
                    Event event = new Event();
                    event.item = item;
                    table.notifyListeners(SWT.Selection, event);
                }
            }
            Ui.answer(0);
            Ui.press(d.getShell(), IDialogConstants.OK_ID);
        });
        Ui.click(dialog.getShell(), Messages.btnCopyMapToSensors);
        // The settings dialog is cancelled, yet the maps must still match: the copy is saved by
        // the destination dialog's OK, not by the parent dialog.
        Ui.press(dialog.getShell(), IDialogConstants.CANCEL_ID);
        assertEquals(registers("nbpod-00c0b7a10311"), registers("nbpod-00c0b7a10312"));
    }

    @Test
    public void mapIsExportedAndImported() throws Exception {
        String pod = "nbpod-00c0b7a10311";
        // Each run gets a new temporary directory, and only the bare name map is typed.
        Path file = Files.createTempDirectory("bms").resolve("map");
        ModbusSensorSettingsDialog dialog = openAddress(pod, devices());
        Map<String, String> before = registers(pod);
        Ui.typingIntoNativeDialog(file.toString(), () -> Ui.click(dialog.getShell(), Messages.btnExportMap));
        file = file.resolveSibling("map.CSV"); // the name typed, with ".CSV"
        List<String> lines = Files.readAllLines(file);
        // The export begins with a version line.
        assertEquals("#V=2.0", lines.get(0));
        // After that it writes one line per sensor: label, a second field, start and count. The
        // expected line turns a value such as 31006/2 into 31006,2.
        assertTrue(lines.contains("Temperature,temp," + before.get("Temperature").replace('/', ',')), lines.toString());

        // a corrupt file changes nothing (the error is a native message box)
        Files.writeString(file, "#V=2.0\nTemperature,temp,31000\n");
        pick(Ui.find(dialog.getShell(), Tree.class, t -> true), 2, "Door");
        Ui.answer(0);
        // Door's register is removed first, so if any part of the file were applied, Door would
        // visibly get a register back.
        Ui.click(dialog.getShell(), Messages.removeRegister);
        // Every line of the file now has one field fewer than the exported lines.
        Ui.typingIntoNativeDialog(file.toString(), () -> Ui.click(dialog.getShell(), Messages.btnImportMap));
        // Door stays unmapped and Temperature is unchanged, which shows none of the bad file was
        // applied.
        assertEquals("-1/1", registers(pod).get("Door"));
        assertEquals(before.get("Temperature"), registers(pod).get("Temperature"));

        // the exported file, after the question is answered with OK, gives the same map
        Files.write(file, lines);
        Ui.confirmNativeMessageBox();
        Ui.typingIntoNativeDialog(file.toString(), () -> Ui.click(dialog.getShell(), Messages.btnImportMap));
        assertEquals(before, registers(pod));

        // generated: from the start asked for, each on the next register that no other sensor holds
        pick(Ui.find(dialog.getShell(), Tree.class, t -> true), 2, "Door", "Humidity");
        List<String> refused = new ArrayList<>();
        // The lambda first types a start of 39999 and records the text of the dialog's second
        // field. It then types 31000 and presses OK.
        Ui.whenOpen(InputDialog.class, d -> {
            Ui.findAll(d.getShell(), Text.class).get(0).setText("39999");
            refused.add(Ui.findAll(d.getShell(), Text.class).get(1).getText());
            Ui.findAll(d.getShell(), Text.class).get(0).setText("31000");
            Ui.press(d.getShell(), IDialogConstants.OK_ID);
        });
        Ui.click(dialog.getShell(), Messages.btnAutoGenSensorMapLabel);
        // The expected text is built with MessageFormat, so its number formatting matches the
        // dialog's.
        assertEquals(MessageFormat.format(Messages.startingRegisterTooHigh, 39999), refused.get(0));
        // Starting from 31000, Door gets 31003, and Humidity gets 31004 and 31005, so 31000 to
        // 31002 are held by other sensors.
        assertEquals("31003/1", registers(pod).get("Door"));
        assertEquals("31004/2", registers(pod).get("Humidity"));
        pick(Ui.find(dialog.getShell(), Tree.class, t -> true), 2, "Temperature"); // both its registers free
        // OK accepts the start the dialog proposes; Temperature is expected at 31008 with two
        // registers.
        Ui.whenOpen(InputDialog.class, d -> Ui.press(d.getShell(), IDialogConstants.OK_ID));
        Ui.click(dialog.getShell(), Messages.btnAutoGenSensorMapLabel);
        String generated = registers(pod).get("Temperature");

        // picked with a lower-case extension, the file is read as it is
        Path lower = Files.write(file.resolveSibling("lower.csv"), lines);
        Ui.confirmNativeMessageBox();
        Ui.typingIntoNativeDialog(lower.toString(), () -> Ui.click(dialog.getShell(), Messages.btnImportMap));
        Map<String, String> read = registers(pod);
        // Cancel comes before the assertions so the dialog closes even if one fails; the values
        // were already read from the server.
        Ui.press(dialog.getShell(), IDialogConstants.CANCEL_ID);
        assertEquals("31008/2", generated);
        assertEquals(before, read);
    }

    @Test
    public void noMoreDevicesThanSpotsAreAdded() {
        List<Device> devices = new ArrayList<>(PlatformUI.getWorkbench().getService(IDeviceService.class).getDeviceMap().values());
        List<Device> chosen = new ArrayList<>();
        // With the last argument 2, selecting every device must be refused, while a single device
        // is accepted into chosen.
        AddModbusDevicesDialog dialog = open(new AddModbusDevicesDialog(Ui.shell(), devices, chosen, 2));
        Tree tree = Ui.find(dialog.getShell(), Tree.class, t -> true);
        assertEquals(devices.size(), tree.getItemCount());
        Ui.select(Ui.button(dialog.getShell(), Messages.selectAll), true);
        List<String> said = Ui.answer(0);
        Ui.press(dialog.getShell(), IDialogConstants.OK_ID);
        // The first answered message must be the too-many warning. The dialog stays open, so the
        // tree can be changed for a second try.
        assertTrue(said.get(0).contains(Messages.tooManyModbusDevices), said.toString());
        // Every row except index 2 is unchecked, leaving one device; the tree needs at least three
        // rows for this.
        tree.getItem(0).setChecked(false);
        tree.getItem(1).setChecked(false);
        for (int i = 3; i < tree.getItemCount(); i++) {
            tree.getItem(i).setChecked(false);
        }
        Object third = tree.getItem(2).getData();
        Ui.press(dialog.getShell(), IDialogConstants.OK_ID);
        assertEquals(Window.OK, dialog.getReturnCode());
        // chosen must hold exactly the third row's data object and nothing else.
        assertEquals(List.of(third), chosen);
    }
}
