/*
 * Stand-in for the ISX Central server's SNMP device scanning: the scanner
 * settings of its SNMP devices and their defaults, the installed DDFs, the
 * user DDF (supplemental OIDs) and the DDF update site; kept in memory.
 */
package com.obmenix.isxc.client.server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.netbotz.device.model.devscan.SNMPDeviceCommSettings;
import com.netbotz.device.model.devscan.SNMPScanDDF;
import com.netbotz.net.url.HttpError;
import com.netbotz.parser.variable.NbSNMPScanDDF;
import com.netbotz.parser.variable.NbUnits;
import com.netbotz.parser.variable.SNMPScanSensorMapInfo;
import com.netbotz.request.CrawlersRequester;
import com.obmenix.isxc.login.ServerConnectionData;
import com.obmenix.isxc.settings.model.device.scanning.IDeviceScannerService;
import com.obmenix.isxc.settings.model.device.scanning.ScanDDF;

public class DeviceScannerService implements IDeviceScannerService {

    static final String DEFAULT_UPDATE_URL = "updates.example"; //$NON-NLS-1$
    private static final String USER_DDF_ID = "USER"; //$NON-NLS-1$

    /** A basic server scans in whole minutes; the others down to 30 seconds. */
    private final boolean shortScanTime = !"BASIC".equals(ServerConnectionData.getInstance().getServerGrade()); //$NON-NLS-1$
    private SNMPDeviceCommSettings defaults = new SNMPDeviceCommSettings(null, shortScanTime, 0);
    private final Map<String, SNMPDeviceCommSettings> scanners = new LinkedHashMap<>();
    private final Map<String, SNMPScanDDF> ddfs = new LinkedHashMap<>();
    private String userDdf;
    private String updateUrl = DEFAULT_UPDATE_URL;
    private final List<SNMPScanSensorMapInfo> sensorTypes = Arrays.asList(
            new SNMPScanSensorMapInfo("num", "Number", false), //$NON-NLS-1$ //$NON-NLS-2$
            new SNMPScanSensorMapInfo("temp", "Temperature", true), //$NON-NLS-1$ //$NON-NLS-2$
            new SNMPScanSensorMapInfo("humi", "Humidity", false), //$NON-NLS-1$ //$NON-NLS-2$
            new SNMPScanSensorMapInfo("volt", "Voltage", true)); //$NON-NLS-1$ //$NON-NLS-2$
    private final List<NbUnits> units = Arrays.asList(
            new NbUnits("degC", "\u00b0C", "Degrees Celsius"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            new NbUnits("degF", "\u00b0F", "Degrees Fahrenheit"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            new NbUnits("volts", "V", "Volts"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            new NbUnits("millivolts", "mV", "Millivolts")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

    public DeviceScannerService() {
        defaults.setPeriodicUpdate(300);
        long now = System.currentTimeMillis();
        SNMPDeviceCommSettings ups = scanner("snmp-ups-1", "10.0.1.21", now - 120000); //$NON-NLS-1$ //$NON-NLS-2$
        ups.setWriteCommunity("private"); //$NON-NLS-1$
        ups.setTrapRegistrationActive(true);
        SNMPDeviceCommSettings pdu = scanner("snmp-pdu-1", "10.0.1.31", now - 45000); //$NON-NLS-1$ //$NON-NLS-2$
        pdu.setVersion(2);
        pdu.setCommunity(""); //$NON-NLS-1$
        pdu.setV3User("isxc"); //$NON-NLS-1$
        pdu.setAuthenticationProtocol("SHA256"); //$NON-NLS-1$
        pdu.setV3Password("auth-secret"); //$NON-NLS-1$
        pdu.setEncryptionProtocol("AES128"); //$NON-NLS-1$
        pdu.setEncryptionPassword("priv-secret"); //$NON-NLS-1$
        scanner("snmp-crac-1", "10.0.2.41", 0).setPeriodicUpdate(600); //$NON-NLS-1$ //$NON-NLS-2$
        scanner("snmp-pdu-2", "10.0.2.32", now - 300000); //$NON-NLS-1$ //$NON-NLS-2$

        install(ddf("apc_ups", "APC UPS", 12, false, ".1.3.6.1.4.1.318.1.1.1")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        install(ddf("apc_rpdu", "APC Rack PDU", 7, false, ".1.3.6.1.4.1.318.1.1.12")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        install(ddf("acme_crac", "Acme CRAC", 3, true, ".1.3.6.1.4.1.9999.5")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        userDdf = "<APC_DDF ddfid=\"" + USER_DDF_ID + "\" ddfname=\"\" ddfversion=\"1\" canremove=\"no\">" //$NON-NLS-1$ //$NON-NLS-2$
                + "<device deviceid=\"" + USER_DDF_ID + "\">" //$NON-NLS-1$ //$NON-NLS-2$
                + "<sensor ruleid=\"USER_1017\" type=\"temp\" units=\"degC\" oid=\".1.3.6.1.4.1.9999.1.1.0\" label=\"Rack inlet\"/>" //$NON-NLS-1$
                + "<sensor ruleid=\"USER_2203\" type=\"num\" units=\"\" oid=\".1.3.6.1.4.1.9999.2.4.0\" label=\"Door openings\"/>" //$NON-NLS-1$
                + "</device></APC_DDF>"; //$NON-NLS-1$
    }

    private SNMPDeviceCommSettings scanner(String device, String host, long lastScan) {
        SNMPDeviceCommSettings settings = new SNMPDeviceCommSettings(device, shortScanTime, lastScan);
        settings.setHost(host);
        scanners.put(device, settings);
        return settings;
    }

    private static SNMPScanDDF ddf(String id, String name, int revision, boolean canRemove, String oid) {
        return parse(id + ".xml", "<APC_DDF ddfid=\"" + id + "\" ddfname=\"" + name + "\" ddfversion=\"" + revision //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                + "\" canremove=\"" + (canRemove ? "yes" : "no") + "\"><device deviceid=\"" + id + "\">" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
                + "<oidMustExist ruleid=\"detect\" oid=\"" + oid + "\" istree=\"yes\"/></device></APC_DDF>"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /** A DDF as the server lists it; a text that is no DDF keeps the file's name and no id. */
    private static SNMPScanDDF parse(String fileName, String xml) {
        Element root = DdfFiles.root(xml);
        if (root == null) {
            return new SNMPScanDDF(null, fileName, null, true, xml);
        }
        String name = root.hasAttribute("ddfname") ? root.getAttribute("ddfname") : fileName; //$NON-NLS-1$ //$NON-NLS-2$
        return new SNMPScanDDF(root.getAttribute("ddfid"), name, DdfFiles.revision(root), //$NON-NLS-1$
                !"no".equals(root.getAttribute("canremove")), xml); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /** A valid DDF that finds its devices by OIDs that must exist, each in dotted numeric form. */
    private static boolean isValid(SNMPScanDDF ddf) {
        Element root = DdfFiles.root(ddf.getXML());
        if (!DdfFiles.isValid(root)) {
            return false;
        }
        NodeList rules = root.getElementsByTagName("oidMustExist"); //$NON-NLS-1$
        for (int i = 0; i < rules.getLength(); i++) {
            if (!((Element) rules.item(i)).getAttribute("oid").matches("\\.?\\d+(\\.\\d+)*")) { //$NON-NLS-1$ //$NON-NLS-2$
                return false;
            }
        }
        return rules.getLength() > 0;
    }

    private void install(SNMPScanDDF ddf) {
        ddfs.put(ddf.getDDFName(), ddf);
    }

    @Override
    public synchronized Collection<SNMPScanDDF> getSNMPDDFs() {
        List<SNMPScanDDF> list = new ArrayList<>(ddfs.values());
        list.add(parse("user.xml", userDdf)); //$NON-NLS-1$
        return list;
    }

    @Override
    public synchronized void deleteDDF(SNMPScanDDF ddf) {
        SNMPScanDDF installed = ddfs.get(ddf.getDDFName());
        if (installed != null && installed.canRemove()) {
            ddfs.remove(ddf.getDDFName());
        }
    }

    @Override
    public synchronized SNMPDeviceCommSettings[] getSNMPDeviceCommSettings() {
        return scanners.values().stream().map(SNMPDeviceCommSettings::copy).toArray(SNMPDeviceCommSettings[]::new);
    }

    @Override
    public synchronized SNMPDeviceCommSettings getSNMPDefaultCommSettings() {
        return defaults.copy();
    }

    @Override
    public synchronized HttpError setSNMPDeviceCommSettings(List<SNMPDeviceCommSettings> settings) {
        Map<String, String> hosts = new LinkedHashMap<>();
        scanners.forEach((device, scanner) -> hosts.put(device, scanner.getHost()));
        for (SNMPDeviceCommSettings changed : settings) {
            if (changed.getEncGUID() != null) {
                hosts.put(changed.getEncGUID(), changed.getHost());
            }
        }
        for (SNMPDeviceCommSettings changed : settings) {
            for (Map.Entry<String, String> other : hosts.entrySet()) {
                if (changed.getEncGUID() != null && !other.getKey().equals(changed.getEncGUID())
                        && other.getValue().equals(changed.getHost())) {
                    return new HttpError("ERR.ADDRESS_CONFLICT", changed.getHost()); //$NON-NLS-1$
                }
            }
        }
        for (SNMPDeviceCommSettings changed : settings) {
            SNMPDeviceCommSettings stored = changed.copy();
            SNMPDeviceCommSettings old = changed.getEncGUID() == null ? defaults : scanners.get(changed.getEncGUID());
            if (old == null) {
                continue;
            }
            if (!changed.isPasswordValid()) {
                stored.setV3Password(old.getV3Password());
            }
            if (!changed.isEncryptionPasswordValid()) {
                stored.setEncryptionPassword(old.getEncryptionPassword());
            }
            if (changed.getEncGUID() == null) {
                defaults = stored;
            } else {
                scanners.put(changed.getEncGUID(), stored);
            }
        }
        return null;
    }

    @Override
    public synchronized CrawlersRequester getVBotCrawledObject() {
        return new CrawlersRequester(new NbSNMPScanDDF(userDdf), new ArrayList<>(sensorTypes), new ArrayList<>(units));
    }

    @Override
    public ScanDDF convertToScanDDF(NbSNMPScanDDF ddf) {
        try {
            return ScanDDF.fromXml(ddf.getXML());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    @Override
    public synchronized void updateUserDDF(NbSNMPScanDDF ddf) {
        if (!USER_DDF_ID.equals(ScanDDF.fromXml(ddf.getXML()).getDDFId())) {
            throw new IllegalArgumentException("not the user DDF"); //$NON-NLS-1$
        }
        userDdf = ddf.getXML();
    }

    @Override
    public synchronized void deleteSupplementalOID(String oidId, String ddfId, String owner) {
        if (USER_DDF_ID.equals(owner) && USER_DDF_ID.equals(ddfId)) {
            ScanDDF user = ScanDDF.fromXml(userDdf);
            user.removeScanOID(oidId);
            userDdf = user.toXml();
        }
    }

    @Override
    public synchronized String getUpdateUrl() {
        return updateUrl;
    }

    @Override
    public synchronized void setUpdateUrl(String url) {
        updateUrl = url;
    }

    @Override
    public Collection<Integer> validateSNMPDDFs(Collection<SNMPScanDDF> candidates) {
        List<Integer> invalid = new ArrayList<>();
        int index = 0;
        for (SNMPScanDDF ddf : candidates) {
            if (!isValid(ddf)) {
                invalid.add(index);
            }
            index++;
        }
        return invalid;
    }

    @Override
    public Collection<SNMPScanDDF> readSNMPDDFs(String file) throws IOException {
        List<SNMPScanDDF> read = new ArrayList<>();
        for (Map.Entry<String, String> text : DdfFiles.read(file, getUpdateUrl(), "/ddf/snmp.zip").entrySet()) { //$NON-NLS-1$
            read.add(parse(text.getKey(), text.getValue()));
        }
        return read;
    }

    @Override
    public synchronized void installSNMPDDFs(Collection<SNMPScanDDF> candidates) {
        for (SNMPScanDDF ddf : candidates) {
            if (isValid(ddf)) {
                install(ddf);
            }
        }
    }
}
