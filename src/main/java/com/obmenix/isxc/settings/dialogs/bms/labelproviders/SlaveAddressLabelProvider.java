/*
 * Shows each mapping's Modbus slave address as a decimal number, so 17 shows "17", or the
 * noRegisterMap message when the address is -1; other elements show an empty cell.
 */
package com.obmenix.isxc.settings.dialogs.bms.labelproviders;

import com.obmenix.isxc.settings.Messages;
import com.obmenix.varlib.model.modbusslave.ModbusSlaveDeviceMapping;

import org.eclipse.jface.viewers.ColumnLabelProvider;

public class SlaveAddressLabelProvider extends ColumnLabelProvider 
{

	public SlaveAddressLabelProvider()
	{

	}

	@Override
	public String getText(Object element)
	{
		String str = "";

		if ( element instanceof ModbusSlaveDeviceMapping )
		{
			int slaveAddr = (( ModbusSlaveDeviceMapping ) element).getSlaveAddr();
			
			if ( slaveAddr == -1 ) 
			{
				str = Messages.noRegisterMap;
			}
			else
			{
				str = Integer.toString(slaveAddr);
			}
		}

		return str;

	}

}
