/*
 * Orders table rows by the integer their label provider shows, placing rows whose text is null,
 * empty or "-" after every numbered row; two such blank rows compare equal.
 */
package com.obmenix.isxc.settings.dialogs.bms.sorters;

import com.obmenix.isxc.widgetutils.sorters.AbstractInvertableViewerSorter;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.Viewer;

public class SensorRegisterSorter extends AbstractInvertableViewerSorter
{
	private final static String EMPTY_STRING = "";
	private final ILabelProvider labelProvider;

	public SensorRegisterSorter(ILabelProvider labelProvider)
	{
		this.labelProvider = labelProvider;
	}

	public int compare(Viewer viewer, Object e1, Object e2)
	{
		String str1 = labelProvider.getText(e1);
		String str2 = labelProvider.getText(e2);
		Integer i1 = null;
		Integer i2 = null;

		try
		{
			if ((null == str1) || (str1.equals(EMPTY_STRING) || str1.equals("-")))
			{
				return ((null == str2) || (str2.equals(EMPTY_STRING) || str2.equals("-"))) ? 0 : 1;
			}

			if ((null == str2) || (str2.equals(EMPTY_STRING) || str2.equals("-")))
			{
				return -1;
			}

			i1 = Integer.valueOf(str1);
			i2 = Integer.valueOf(str2);

			// The subtraction gives the sign: "3" against "12" returns -9, so 3 sorts before 12,
			// unlike a text comparison where "12" would come first.
			return i1.intValue() - i2.intValue();
		}
		catch (NumberFormatException ne)
		{
			// Text that is not an integer compares as equal to the other row.
			return 0;
		}
	}
}
