/*
 * Sends the Modbus slave sensor mappings for one enclosure ID to the server, with the ID as encID
 * and the list as XML in sensorMappings. The reply is ignored, since handleXmlResult is empty.
 */
package com.obmenix.isxc.settings.requesters;

import com.obmenix.isxc.util.Host;
import com.obmenix.varlib.model.modbusslave.ModbusSlaveDeviceSensorMapping;
import com.netbotz.net.url.HttpHints;
import com.netbotz.request.AbstractXmlServerRequester;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.List;

public class SetModbusSlaveSensorMapRequester extends AbstractXmlServerRequester
{
	/**
	 * Stores the caller's list without copying it; it is converted to XML only inside
	 * decorateHttpHints, so the request reflects the list at that time.
	 */
	private final List<ModbusSlaveDeviceSensorMapping> _settings;
	private final String _encID;
	
	public SetModbusSlaveSensorMapRequester(Host host, String encID, List<ModbusSlaveDeviceSensorMapping> settings) 
	{
		super(host,"/nbc/compress/modbusslave/set/sensors");
		_encID = encID;
		_settings = settings;
	}
	protected void handleXmlResult(ObjectInputStream input) throws ClassNotFoundException, IOException 
	{
		
	}
	@Override
	protected HttpHints decorateHttpHints(HttpHints h) throws IOException
	{
		HttpHints hints = super.decorateHttpHints(h);
		hints.addParameter("encID", _encID);
		hints.addParameter("sensorMappings", objectToXml(_settings));
		return hints;
	}
	public String getEncID() 
	{
		return _encID;
	}
	public List<ModbusSlaveDeviceSensorMapping> getModbusSlaveSensorMappings() 
	{
		return _settings;
	}
}
