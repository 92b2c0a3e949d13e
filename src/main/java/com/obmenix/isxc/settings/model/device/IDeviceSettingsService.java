package com.obmenix.isxc.settings.model.device;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import com.netbotz.model.datacollection.DataCollectionEntry;
import com.netbotz.model.monitor.MonitorEntry;
import com.obmenix.varlib.model.devices.RestCommSettings;

/**
 * The server's settings for polling the NetBotz appliances: the schedules of
 * data collection and monitoring, the REST camera poll rate, how the server
 * reaches each appliance's REST interface, and the credentials it logs in with.
 */
public interface IDeviceSettingsService {

	Collection<DataCollectionEntry> getDataCollectionEntries();

	Collection<MonitorEntry> getMonitorEntries();

	/** Creates the entry of its device group, or replaces it. */
	void createDataCollectEntry(DataCollectionEntry entry);

	/** Creates the entry of its device group, or replaces it. */
	void createMonitorEntry(MonitorEntry entry);

	/** In seconds. */
	int getRestCameraPollRate();

	void setRestCameraPollRate(int seconds);

	/** The REST settings of the appliances, by device id. */
	Map<String, RestCommSettings> getRestCommSettings();

	/** Sets the REST settings of the devices the map holds; the others keep theirs. */
	void setRestCommSettings(Map<String, RestCommSettings> settings);

	List<BotAuthenticationSettings> getBotAuthenticationSettings();

	/**
	 * Stores the credentials, in place of the original ones (null to add them).
	 */
	void saveBotAuthenticationSettings(BotAuthenticationSettings original, BotAuthenticationSettings settings);

	/** @return false if the server had no credentials for that host range */
	boolean removeBotAuthenticationSettings(BotAuthenticationSettings settings);
}
