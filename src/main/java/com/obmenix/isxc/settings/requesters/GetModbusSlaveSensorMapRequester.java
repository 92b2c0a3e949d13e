/*
 * Fetches the Modbus slave sensor mappings for one enclosure ID, sent as the encID parameter, and
 * keeps the reply when it is a List.
 */
package com.obmenix.isxc.settings.requesters;

import com.obmenix.isxc.util.Host;
import com.obmenix.varlib.model.modbusslave.ModbusSlaveDeviceSensorMapping;
import com.netbotz.net.url.HttpHints;
import com.netbotz.request.AbstractXmlServerRequester;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.List;

public class GetModbusSlaveSensorMapRequester extends AbstractXmlServerRequester
{
	/**
	 * Null until a List reply is handled; because of erasure, the cast checks only that the object
	 * is a List, not what its elements are.
	 */
	private List<ModbusSlaveDeviceSensorMapping> _settings;
	private final String _encID;
	
	public GetModbusSlaveSensorMapRequester(Host host, String encID) 
	{
		super(host,"/nbc/compress/modbusslave/get/sensors");
		_encID = encID;
	}
	@SuppressWarnings("unchecked")
	protected void handleXmlResult(ObjectInputStream input) throws ClassNotFoundException, IOException 
	{
		Object o = input.readObject();
		if (o instanceof List<?>) {
			_settings = (List<ModbusSlaveDeviceSensorMapping>) o;
		}
	}
	@Override
	protected HttpHints decorateHttpHints(HttpHints h) throws IOException
	{
		HttpHints hints = super.decorateHttpHints(h);
		hints.addParameter("encID", _encID);
		return hints;
	}
	public List<ModbusSlaveDeviceSensorMapping> getModbusSlaveSensorMappings() 
	{
		return _settings;
	}
	public String getEncID() 
	{
		return _encID;
	}
}
