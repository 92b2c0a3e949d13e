/*
 * Stand-in for the ISX Central server's Modbus scanning settings: the scanner
 * settings of its Modbus TCP devices and their defaults, the installed Modbus
 * DDFs and the DDF update site; and its Modbus slave (BMS): whether it is on,
 * the slave address of each device and the input registers of each device's
 * sensors, which the Modbus slave requests read and change; kept in memory.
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
import com.netbotz.request.XmlServerHandler;
import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.settings.model.modbus.IModbusSettingsService;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.modbusslave.ModbusServiceStatus;
import com.obmenix.varlib.model.modbusslave.ModbusSlaveDeviceMapping;
import com.obmenix.varlib.model.modbusslave.ModbusSlaveDeviceSensorMapping;
import com.obmenix.varlib.model.sensors.NumberSensor;
import com.obmenix.varlib.model.sensors.Sensor;
import com.obmenix.varlib.model.sensors.StateSensor;
import com.obmenix.varlib.model.sensors.StringSensor;

public class ModbusSettingsService implements IModbusSettingsService {

    /** Where Modbus DDF updates are downloaded from: a host, or a URL. */
    private volatile String updateUrl = DeviceScannerService.DEFAULT_UPDATE_URL;

    /** A basic server scans in whole minutes; the others down to 30 seconds. */
    private final boolean shortScanTime = !"BASIC".equals(ServerConnectionData.getInstance().getServerGrade()); //$NON-NLS-1$
    private ModbusDeviceCommSettings defaults = new ModbusDeviceCommSettings(null, null, shortScanTime, 0);
    private final Map<String, ModbusDeviceCommSettings> scanners = new LinkedHashMap<>();
    private final Map<String, ModbusScanDDF> ddfs = new LinkedHashMap<>();
    private boolean bmsEnabled;
    private IDeviceService devices;
    /** The slave address of each device that has one. */
    private final Map<String, Integer> slaveAddresses = new LinkedHashMap<>();
    /** The register maps of the devices, by device id, made when first asked for. */
    private final Map<String, List<ModbusSlaveDeviceSensorMapping>> sensorMaps = new LinkedHashMap<>();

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

    @Override
    public synchronized ModbusServiceStatus getBMSMode() {
        return new ModbusServiceStatus(bmsEnabled);
    }

    @Override
    public synchronized void setBMSMode(ModbusServiceStatus status) {
        bmsEnabled = status.isServiceEnabled();
    }

    private static final String SLAVE = "/nbc/compress/modbusslave/"; //$NON-NLS-1$

    /** Answers the Modbus slave requests, for the devices of the device service. */
    @SuppressWarnings("unchecked")
    void answerSlaveRequests(XmlRequestService server, IDeviceService deviceService) {
        devices = deviceService;
        slaveAddresses.put("nbpod-00c0b7a10311", 1); //$NON-NLS-1$
        slaveAddresses.put("modbus-pm-1", 2); //$NON-NLS-1$
        server.register(SLAVE + "get/devices", p -> getSlaveDevices()); //$NON-NLS-1$
        server.register(SLAVE + "set/devices", p -> setSlaveDevices( //$NON-NLS-1$
                (List<ModbusSlaveDeviceMapping>) XmlServerHandler.xmlToObject(p.get("deviceMappings")))); //$NON-NLS-1$
        server.register(SLAVE + "get/sensors", p -> getSensorMap(p.get("encID"))); //$NON-NLS-1$ //$NON-NLS-2$
        server.register(SLAVE + "set/sensors", p -> setSensorMap(p.get("encID"), //$NON-NLS-1$ //$NON-NLS-2$
                (List<ModbusSlaveDeviceSensorMapping>) XmlServerHandler.xmlToObject(p.get("sensorMappings")))); //$NON-NLS-1$
        server.register(SLAVE + "clone/sensors", p -> cloneSensorMap(p.get("sourceEncID"), p.get("targetEncID"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                Boolean.parseBoolean(p.get("persistMap")))); //$NON-NLS-1$
    }

    private synchronized List<ModbusSlaveDeviceMapping> getSlaveDevices() {
        List<ModbusSlaveDeviceMapping> list = new ArrayList<>();
        for (Device device : devices.getDeviceMap().values()) {
            list.add(new ModbusSlaveDeviceMapping(device, slaveAddresses.getOrDefault(device.getId(), -1)));
        }
        return list;
    }

    /** Stores the devices' addresses: -1 (none) or 1..247, each used by one device only. */
    private synchronized Object setSlaveDevices(List<ModbusSlaveDeviceMapping> mappings) {
        Map<String, Integer> after = new LinkedHashMap<>(slaveAddresses);
        for (ModbusSlaveDeviceMapping mapping : mappings) {
            if (devices.getDevice(mapping.getEncID()) == null) {
                return new HttpError(404, "ERR.NO_DEVICE", mapping.getEncID(), null); //$NON-NLS-1$
            }
            if (mapping.getSlaveAddr() == -1) {
                after.remove(mapping.getEncID());
            } else if (mapping.getSlaveAddr() < 1 || mapping.getSlaveAddr() > 247) {
                return new HttpError(400, "ERR.INVALID_SLAVE_ADDRESS", mapping.getEncID(), null); //$NON-NLS-1$
            } else {
                after.put(mapping.getEncID(), mapping.getSlaveAddr());
            }
        }
        if (after.values().stream().distinct().count() < after.size()) {
            return new HttpError(409, "ERR.ADDRESS_CONFLICT", null, null); //$NON-NLS-1$
        }
        slaveAddresses.clear();
        slaveAddresses.putAll(after);
        return null;
    }

    /** The device's sensors with their registers; at first, a device with an address has them from 31000 on. */
    private synchronized List<ModbusSlaveDeviceSensorMapping> getSensorMap(String encId) {
        Device device = devices.getDevice(encId);
        if (device == null) {
            throw new IllegalArgumentException("No device " + encId); //$NON-NLS-1$
        }
        return sensorMaps.computeIfAbsent(encId, id -> {
            List<Sensor> sensors = new ArrayList<>();
            sensors.add(new StateSensor(id + "_status", "Communication Status", "Normal", "Error")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            if (device instanceof com.obmenix.varlib.model.devices.Pod) {
                sensors.add(new NumberSensor(id + "_temp", "Temperature", "degC")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                sensors.add(new NumberSensor(id + "_humi", "Humidity", "percentRH")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                sensors.add(new StateSensor(id + "_door", "Door", "Closed", "Open")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            } else {
                sensors.add(new NumberSensor(id + "_power", "Power", "kW")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                sensors.add(new NumberSensor(id + "_temp", "Temperature", "degC")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            }
            sensors.add(new StringSensor(id + "_serial", "Serial Number")); //$NON-NLS-1$ //$NON-NLS-2$
            List<ModbusSlaveDeviceSensorMapping> map = new ArrayList<>();
            int register = 31000;
            for (Sensor sensor : sensors) {
                int count = sensor instanceof NumberSensor ? 2 : 1;
                map.add(new ModbusSlaveDeviceSensorMapping(sensor, slaveAddresses.containsKey(id) ? register : -1, count));
                register += count;
            }
            return map;
        });
    }

    /** Takes each known sensor's register and count; a sensor not in the list keeps its own. */
    private synchronized Object setSensorMap(String encId, List<ModbusSlaveDeviceSensorMapping> mappings) {
        for (ModbusSlaveDeviceSensorMapping stored : getSensorMap(encId)) {
            for (ModbusSlaveDeviceSensorMapping mapping : mappings) {
                if (stored.getSensorID().equals(mapping.getSensorID())) {
                    stored.setRegisterID(mapping.getRegisterID());
                    stored.setNumRegisters(mapping.getNumRegisters());
                }
            }
        }
        return null;
    }

    /**
     * The target's sensors with the registers of the source's sensors of the same id within their
     * device (-1 for the others); stored as the target's map when persist is set.
     */
    private synchronized List<ModbusSlaveDeviceSensorMapping> cloneSensorMap(String sourceId, String targetId,
            boolean persist) {
        List<ModbusSlaveDeviceSensorMapping> source = getSensorMap(sourceId);
        List<ModbusSlaveDeviceSensorMapping> clone = new ArrayList<>();
        for (ModbusSlaveDeviceSensorMapping target : getSensorMap(targetId)) {
            String shortId = target.getSensorID().substring(targetId.length());
            ModbusSlaveDeviceSensorMapping copy = new ModbusSlaveDeviceSensorMapping(target.getSensor(), -1,
                    target.getNumRegisters());
            for (ModbusSlaveDeviceSensorMapping from : source) {
                if (from.getSensorID().equals(sourceId + shortId)) {
                    copy.setRegisterID(from.getRegisterID());
                    copy.setNumRegisters(from.getNumRegisters());
                }
            }
            clone.add(copy);
        }
        if (persist) {
            setSensorMap(targetId, clone);
        }
        return clone;
    }
}
