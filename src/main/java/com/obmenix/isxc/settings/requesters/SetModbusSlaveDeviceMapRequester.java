/*
 * Sends a full list of Modbus slave device mappings to the server as XML in the deviceMappings
 * parameter; the reply is ignored, since handleXmlResult is empty.
 */
package com.obmenix.isxc.settings.requesters;

import com.obmenix.isxc.util.Host;
import com.obmenix.varlib.model.modbusslave.ModbusSlaveDeviceMapping;
import com.netbotz.net.url.HttpHints;
import com.netbotz.request.AbstractXmlServerRequester;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.List;

public class SetModbusSlaveDeviceMapRequester extends AbstractXmlServerRequester
{
	/**
	 * Holds the caller's list itself; objectToXml reads it only when decorateHttpHints runs, so
	 * changes made to the list before then are sent.
	 */
	private final List<ModbusSlaveDeviceMapping> _settings;
	
	public SetModbusSlaveDeviceMapRequester(Host host, List<ModbusSlaveDeviceMapping> settings)
	{
		super(host,"/nbc/compress/modbusslave/set/devices");
		_settings = settings;
	}
	protected void handleXmlResult(ObjectInputStream input) throws ClassNotFoundException, IOException
	{
		
	}
	@Override
	protected HttpHints decorateHttpHints(HttpHints h) throws IOException
	{
		HttpHints hints = super.decorateHttpHints(h);
		hints.addParameter("deviceMappings", objectToXml(_settings));
		return hints;
	}
	public List<ModbusSlaveDeviceMapping> getModbusSlaveDeviceMappings() 
	{
		return _settings;
	}
}
