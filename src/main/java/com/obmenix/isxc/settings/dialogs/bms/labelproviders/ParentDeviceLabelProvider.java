/*
 * Fills a table column with the parent label of each mapping's device. DeviceHelper looks it up
 * using the device service passed in at construction, and elements that are not device mappings
 * show an empty cell.
 */
package com.obmenix.isxc.settings.dialogs.bms.labelproviders;

import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.device.ui.utils.DeviceHelper;
import com.obmenix.varlib.model.modbusslave.ModbusSlaveDeviceMapping;

import org.eclipse.jface.viewers.ColumnLabelProvider;

public class ParentDeviceLabelProvider extends ColumnLabelProvider
{
	private final IDeviceService deviceModel;

	public ParentDeviceLabelProvider( IDeviceService deviceModel )
	{
		this.deviceModel = deviceModel;
	}

	@Override
	public String getText(Object element)
	{
		String str = "";

		if (element instanceof ModbusSlaveDeviceMapping)
		{
			str = DeviceHelper.getParentLabel((( ModbusSlaveDeviceMapping) element).getDevice(), deviceModel);
		}

		return str;

	}

}
