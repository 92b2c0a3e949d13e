package com.obmenix.isxc.settings.model.device.scanning;

import java.io.IOException;
import java.util.Collection;
import java.util.List;

import com.netbotz.device.model.devscan.SNMPDeviceCommSettings;
import com.netbotz.device.model.devscan.SNMPScanDDF;
import com.netbotz.net.url.HttpError;
import com.netbotz.parser.variable.NbSNMPScanDDF;
import com.netbotz.request.CrawlersRequester;

/**
 * The server's SNMP device scanning: the scanners' settings, the installed
 * DDFs and the user DDF that holds the supplemental OIDs.
 */
public interface IDeviceScannerService {

	/** The installed DDFs, in a new list the caller may change. */
	Collection<SNMPScanDDF> getSNMPDDFs();

	void deleteDDF(SNMPScanDDF ddf);

	/** The scanner settings of every SNMP device. */
	SNMPDeviceCommSettings[] getSNMPDeviceCommSettings();

	/** The settings that scanners without their own use (they have no device id). */
	SNMPDeviceCommSettings getSNMPDefaultCommSettings();

	/**
	 * Saves scanner settings; settings without a device id are the defaults.
	 *
	 * @return null when saved, else the server's error (ERR.ADDRESS_CONFLICT when
	 *         another scanner has the address); nothing is saved then
	 */
	HttpError setSNMPDeviceCommSettings(List<SNMPDeviceCommSettings> settings);

	/** What the server's SNMP crawlers know: the user DDF, the sensor types and the units. */
	CrawlersRequester getVBotCrawledObject();

	/** Parses the DDF's XML; null when it is not a valid DDF. */
	ScanDDF convertToScanDDF(NbSNMPScanDDF ddf);

	/** Replaces the user DDF with this one. */
	void updateUserDDF(NbSNMPScanDDF ddf);

	/** Removes the OID of this owner from the DDF, and the sensors it gave the devices. */
	void deleteSupplementalOID(String oidId, String ddfId, String owner);

	/** The host or URL that DDF updates are downloaded from. */
	String getUpdateUrl();

	void setUpdateUrl(String url);

	/** The indexes, in the collection's order, of the DDFs that the server would refuse. */
	Collection<Integer> validateSNMPDDFs(Collection<SNMPScanDDF> ddfs);

	/**
	 * Reads the DDFs of a DDF file (.xml) or of an archive of them (.zip).
	 *
	 * @param file the file, or null to download the latest DDFs from the update URL
	 */
	Collection<SNMPScanDDF> readSNMPDDFs(String file) throws IOException;

	/** Installs the DDFs, each replacing an installed DDF of the same name. */
	void installSNMPDDFs(Collection<SNMPScanDDF> ddfs);
}
