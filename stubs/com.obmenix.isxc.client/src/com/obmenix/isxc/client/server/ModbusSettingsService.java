/*
 * Stand-in for the ISX Central server's Modbus scanning settings: the scanner
 * settings of its Modbus TCP devices and their defaults, the installed Modbus
 * DDFs and the DDF update site; kept in memory.
 */
package com.obmenix.isxc.client.server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.netbotz.device.model.devscan.ModbusDeviceCommSettings;
import com.netbotz.device.model.devscan.ModbusScanDDF;
import com.netbotz.net.url.HttpError;
import com.obmenix.isxc.login.ServerConnectionData;
import com.obmenix.isxc.settings.model.modbus.IModbusSettingsService;

public class ModbusSettingsService implements IModbusSettingsService {

    /** Where Modbus DDF updates are downloaded from: a host, or a URL. */
    private volatile String updateUrl = DeviceScannerService.DEFAULT_UPDATE_URL;

    /** A basic server scans in whole minutes; the others down to 30 seconds. */
    private final boolean shortScanTime = !"BASIC".equals(ServerConnectionData.getInstance().getServerGrade()); //$NON-NLS-1$
    private ModbusDeviceCommSettings defaults = new ModbusDeviceCommSettings(null, null, shortScanTime, 0);
    private final Map<String, ModbusDeviceCommSettings> scanners = new LinkedHashMap<>();
    private final Map<String, ModbusScanDDF> ddfs = new LinkedHashMap<>();

    public ModbusSettingsService() {
        defaults.setPeriodicUpdate(300);
        long now = System.currentTimeMillis();
        scanner("modbus-pm-1", "pm5560", "10.0.3.51", 1, now - 60000); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        scanner("modbus-ch-1", "acme_chiller", "10.0.3.60", 1, now - 90000).setPeriodicUpdate(600); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        scanner("modbus-ch-2", "acme_chiller", "10.0.3.60", 2, 0); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        scanner("modbus-ats-1", "acme_ats", "10.0.3.70", 5, now - 30000); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

        install(ddf("pm5560", "Schneider PM5560", 4, false)); //$NON-NLS-1$ //$NON-NLS-2$
        install(ddf("acme_chiller", "Acme Chiller", 2, true)); //$NON-NLS-1$ //$NON-NLS-2$
        install(ddf("acme_ats", "Acme Transfer Switch", 1, true)); //$NON-NLS-1$ //$NON-NLS-2$
    }

    private ModbusDeviceCommSettings scanner(String device, String ddfId, String host, int slave, long lastScan) {
        ModbusDeviceCommSettings settings = new ModbusDeviceCommSettings(device, ddfId, shortScanTime, lastScan);
        settings.setHost(host);
        settings.setSlaveAddress(slave);
        scanners.put(device, settings);
        return settings;
    }

    private static ModbusScanDDF ddf(String id, String name, int revision, boolean canRemove) {
        return parse(id + ".xml", "<APC_DDF ddfid=\"" + id + "\" ddfname=\"" + name + "\" ddfversion=\"" + revision //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                + "\" canremove=\"" + (canRemove ? "yes" : "no") + "\"><device deviceid=\"" + id + "\">" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
                + "<register ruleid=\"status\" address=\"3000\" type=\"uint16\"/></device></APC_DDF>"); //$NON-NLS-1$
    }

    /** A DDF as the server lists it; a text that is no DDF keeps the file's name and no id. */
    private static ModbusScanDDF parse(String fileName, String xml) {
        Element root = DdfFiles.root(xml);
        if (root == null) {
            return new ModbusScanDDF(null, fileName, null, true, xml);
        }
        String name = root.hasAttribute("ddfname") ? root.getAttribute("ddfname") : fileName; //$NON-NLS-1$ //$NON-NLS-2$
        return new ModbusScanDDF(root.getAttribute("ddfid"), name, DdfFiles.revision(root), //$NON-NLS-1$
                !"no".equals(root.getAttribute("canremove")), xml); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /** A valid DDF that reads its values from registers, each at an address 0..65535. */
    private static boolean isValid(ModbusScanDDF ddf) {
        Element root = DdfFiles.root(ddf.getXML());
        if (!DdfFiles.isValid(root)) {
            return false;
        }
        NodeList registers = root.getElementsByTagName("register"); //$NON-NLS-1$
        for (int i = 0; i < registers.getLength(); i++) {
            String address = ((Element) registers.item(i)).getAttribute("address"); //$NON-NLS-1$
            if (!address.matches("\\d{1,5}") || Integer.parseInt(address) > 65535) { //$NON-NLS-1$
                return false;
            }
        }
        return registers.getLength() > 0;
    }

    private void install(ModbusScanDDF ddf) {
        ddfs.put(ddf.getDDFName(), ddf);
    }

    @Override
    public void setUpdateUrl(String url) {
        updateUrl = url;
    }

    @Override
    public synchronized Collection<ModbusScanDDF> getModbusDDFs() {
        return new ArrayList<>(ddfs.values());
    }

    @Override
    public synchronized void removeDDF(ModbusScanDDF ddf) {
        ModbusScanDDF installed = ddfs.get(ddf.getDDFName());
        if (installed != null && installed.canRemove()) {
            ddfs.remove(ddf.getDDFName());
        }
    }

    @Override
    public synchronized ModbusDeviceCommSettings[] getModbusDeviceCommSettings() {
        return scanners.values().stream().map(ModbusDeviceCommSettings::copy).toArray(ModbusDeviceCommSettings[]::new);
    }

    @Override
    public synchronized ModbusDeviceCommSettings getModbusDefaultCommSettings() {
        return defaults.copy();
    }

    @Override
    public synchronized HttpError setModbusDeviceCommSettings(List<ModbusDeviceCommSettings> settings) {
        Map<String, ModbusDeviceCommSettings> after = new LinkedHashMap<>(scanners);
        for (ModbusDeviceCommSettings changed : settings) {
            if (changed.getEncGUID() != null && scanners.containsKey(changed.getEncGUID())) {
                after.put(changed.getEncGUID(), changed);
            }
        }
        // a Modbus TCP gateway serves several slaves: two scanners clash on the same host and slave address
        for (ModbusDeviceCommSettings changed : settings) {
            for (Map.Entry<String, ModbusDeviceCommSettings> other : after.entrySet()) {
                if (changed.getEncGUID() != null && !other.getKey().equals(changed.getEncGUID())
                        && other.getValue().getHost().equals(changed.getHost())
                        && other.getValue().getSlaveAddress() == changed.getSlaveAddress()) {
                    return new HttpError(409, "ERR.ADDRESS_CONFLICT", changed.getHost(), null); //$NON-NLS-1$
                }
            }
        }
        for (ModbusDeviceCommSettings changed : settings) {
            if (changed.getEncGUID() == null) {
                defaults = changed.copy();
            } else if (scanners.containsKey(changed.getEncGUID())) {
                scanners.put(changed.getEncGUID(), changed.copy());
            }
        }
        return null;
    }

    @Override
    public Collection<Integer> validateModbusDDFs(Collection<ModbusScanDDF> candidates) {
        List<Integer> invalid = new ArrayList<>();
        int index = 0;
        for (ModbusScanDDF ddf : candidates) {
            if (!isValid(ddf)) {
                invalid.add(index);
            }
            index++;
        }
        return invalid;
    }

    @Override
    public Collection<ModbusScanDDF> readModbusDDFs(String file) throws IOException {
        List<ModbusScanDDF> read = new ArrayList<>();
        for (Map.Entry<String, String> text : DdfFiles.read(file, updateUrl, "/ddf/modbus.zip").entrySet()) { //$NON-NLS-1$
            read.add(parse(text.getKey(), text.getValue()));
        }
        return read;
    }

    @Override
    public synchronized void installModbusDDFs(Collection<ModbusScanDDF> candidates) {
        for (ModbusScanDDF ddf : candidates) {
            if (isValid(ddf)) {
                install(ddf);
            }
        }
    }
}
