/*
 * Sorts rows by the slave address the primary label provider shows, in ascending numeric order
 * with unassigned rows last. Rows without an address are ordered among themselves by the secondary
 * provider's text, compared case-insensitively with the inherited collator.
 */
package com.obmenix.isxc.settings.dialogs.bms.sorters;

import com.obmenix.isxc.settings.Messages;
import com.obmenix.isxc.widgetutils.sorters.AbstractInvertableViewerSorter;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.Viewer;

public class SlaveAddressSorter extends AbstractInvertableViewerSorter
{
	private final static String EMPTY_STRING = ""; 
	private final ILabelProvider labelProvider;
    private final ILabelProvider secondaryProvider;

	public SlaveAddressSorter(ILabelProvider labelProvider, ILabelProvider secondaryLabelProvider)
	{
		this.labelProvider = labelProvider;
		this.secondaryProvider = secondaryLabelProvider;
	}

	public int compare(Viewer viewer, Object e1, Object e2)
	{
		String str1 = labelProvider.getText(e1);
		String str2 = labelProvider.getText(e2);
        String sec1 = secondaryProvider.getText(e1);
        String sec2 = secondaryProvider.getText(e2);
		boolean e1NoAssignment = false;
		boolean e2NoAssignment = false;
		Integer i1 = null;
		Integer i2 = null;

		try
		{
			// Besides null, empty and "-", the noRegisterMap message also counts as unassigned; it
			// is the text SlaveAddressLabelProvider shows for address -1.
			if ( (null == str1) || (str1.equals(EMPTY_STRING) || str1.equals("-") || str1.equals(Messages.noRegisterMap) ))
			{
				e1NoAssignment = true;
			}

			if ( (null == str2) || (str2.equals(EMPTY_STRING)) || str2.equals("-") || str2.equals(Messages.noRegisterMap) )
			{
				e2NoAssignment = true;
			}

            if( e1NoAssignment && e2NoAssignment )
            {
                // Lowercasing both secondary texts first makes, for example, "alpha" and "Alpha"
                // identical before collation.
                return collator.compare(sec1.toLowerCase(), sec2.toLowerCase());
            }

			if (e1NoAssignment)
			{
				//--'-' goes to the end
				return 1;
			}

			if (e2NoAssignment)
			{
				//--'-' goes to the end
				return -1;
			}

			i1 = Integer.valueOf(str1);
			i2 = Integer.valueOf(str2);

			// "5" against "17" gives -12, so address 5 comes first; text that is not an integer
			// falls to the catch and counts as equal.
			return i1.intValue() - i2.intValue();
		}
		catch (NumberFormatException ne)
		{
			return 0;
		}
	}
}
