/*
 * Asks the server to clone Modbus slave sensor mappings from one enclosure ID to another and keeps
 * the mappings it returns. decorateHttpHints sends the two IDs and the persist flag as request
 * parameters. handleXmlResult reads one object from the reply and stores it only when it is a
 * List.
 */
package com.obmenix.isxc.settings.requesters;

import com.obmenix.isxc.util.Host;
import com.obmenix.varlib.model.modbusslave.ModbusSlaveDeviceSensorMapping;
import com.netbotz.net.url.HttpHints;
import com.netbotz.request.AbstractXmlServerRequester;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.List;

public class CloneModbusSlaveSensorMapRequester extends AbstractXmlServerRequester
{
	/**
	 * Stays null until a reply holding a List has been handled, so getModbusSlaveSensorMappings
	 * returns null before that or if the reply was of another type.
	 */
	private List<ModbusSlaveDeviceSensorMapping> _settings;
	private final String _targetEncID;
	private final String _sourceEncID;
	private final boolean _persistMap;
	
	public CloneModbusSlaveSensorMapRequester(Host host, String targetEncID, String sourceEncID, boolean persistMap) 
	{
		super(host,"/nbc/compress/modbusslave/clone/sensors");
		_targetEncID = targetEncID;
		_sourceEncID = sourceEncID;
		_persistMap = persistMap;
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
		hints.addParameter("targetEncID", _targetEncID);
		hints.addParameter("sourceEncID", _sourceEncID);
		hints.addParameter("persistMap", _persistMap);
		return hints;
	}
	public String getTargetEncID() 
	{
		return _targetEncID;
	}
	public String getSourceEncID() 
	{
		return _sourceEncID;
	}
	public boolean persistingMap() 
	{
		return _persistMap;
	}
	public List<ModbusSlaveDeviceSensorMapping> getModbusSlaveSensorMappings() 
	{
		return _settings;
	}
}
