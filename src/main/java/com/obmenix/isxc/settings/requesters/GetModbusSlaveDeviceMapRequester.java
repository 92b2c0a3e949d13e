/*
 * Fetches the Modbus slave device mappings from the server with no extra parameters and keeps the
 * reply when it is a List.
 */
package com.obmenix.isxc.settings.requesters;

import com.obmenix.isxc.util.Host;
import com.obmenix.varlib.model.modbusslave.ModbusSlaveDeviceMapping;
import com.netbotz.net.url.HttpHints;
import com.netbotz.request.AbstractXmlServerRequester;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.List;

public class GetModbusSlaveDeviceMapRequester extends AbstractXmlServerRequester
{
	/**
	 * Null until a List reply is handled; the cast does not check element types, so a wrongly
	 * typed element only fails later, when it is read as a ModbusSlaveDeviceMapping.
	 */
	private List<ModbusSlaveDeviceMapping> _settings;
	
	public GetModbusSlaveDeviceMapRequester(Host host) 
	{
		super(host,"/nbc/compress/modbusslave/get/devices");
	}
	@SuppressWarnings("unchecked")
	protected void handleXmlResult(ObjectInputStream input) throws ClassNotFoundException, IOException 
	{
		Object o = input.readObject();
		if (o instanceof List<?>) {
			_settings = (List<ModbusSlaveDeviceMapping>) o;
		}
	}
	@Override
	protected HttpHints decorateHttpHints(HttpHints h) throws IOException
	{
		return super.decorateHttpHints(h);
	}
	public List<ModbusSlaveDeviceMapping> getModbusSlaveDeviceMappings() 
	{
		return _settings;
	}
}
