/*
 * Fills the type column with the device type of each mapping, obtained from DeviceHelper; elements
 * that are not device mappings give an empty string.
 */
package com.obmenix.isxc.settings.dialogs.bms.labelproviders;

import com.obmenix.isxc.device.ui.utils.DeviceHelper;
import com.obmenix.varlib.model.modbusslave.ModbusSlaveDeviceMapping;

import org.eclipse.jface.viewers.ColumnLabelProvider;

/**
 * 
 * Label provider for the type column
 * 
 *
 */
public class TypeLabelProvider extends ColumnLabelProvider
{
    @Override
    public String getText(Object element)
    {
		String str = "";
		
		if ( element instanceof ModbusSlaveDeviceMapping )
		{
			str = DeviceHelper.getType( (( ModbusSlaveDeviceMapping ) element ).getDevice() );
		}

		return str;

    }
}
