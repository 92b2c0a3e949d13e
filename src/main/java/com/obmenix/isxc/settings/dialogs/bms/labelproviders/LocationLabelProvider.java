/*
 * Fills a table column with the location of each mapping's device, read through DeviceHelper; any
 * element that is not a device mapping shows an empty cell.
 */
package com.obmenix.isxc.settings.dialogs.bms.labelproviders;

import com.obmenix.isxc.device.ui.utils.DeviceHelper;
import com.obmenix.varlib.model.modbusslave.ModbusSlaveDeviceMapping;

import org.eclipse.jface.viewers.ColumnLabelProvider;

public class LocationLabelProvider extends ColumnLabelProvider
{

	@Override
	public String getText(Object element)
	{
		String str = "";

		if (element instanceof ModbusSlaveDeviceMapping)
		{
			str = DeviceHelper.getLocation((( ModbusSlaveDeviceMapping) element).getDevice());
		}

		return str;

	}

}
