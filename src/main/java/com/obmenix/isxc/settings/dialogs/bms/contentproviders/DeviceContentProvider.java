/*
 * Supplies a JFace viewer with a flat list of Modbus slave device mappings that is filtered and,
 * optionally, sorted. The viewer's input collection is copied into input. refilter then builds
 * filteredInput from the entries the text filter selects, and dataChanged sorts that list with the
 * comparator if one is set. getElements repeats the copy on every call, so each refresh reflects
 * the current filter and comparator.
 */
package com.obmenix.isxc.settings.dialogs.bms.contentproviders;

import com.obmenix.isxc.widgetutils.views.IChangeListener;
import com.obmenix.isxc.widgetutils.views.ICountableContentProvider;
import com.obmenix.varlib.model.modbusslave.ModbusSlaveDeviceMapping;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jface.viewers.IFilter;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * 
 * Table Content provider for devices
 * 
 *
 */
public class DeviceContentProvider implements ITreeContentProvider, ICountableContentProvider
{
    /**
     * Reused list of the mappings that passed the filter, in display order; refilter clears and
     * refills it.
     */
    private final List<ModbusSlaveDeviceMapping> filteredInput = new ArrayList<ModbusSlaveDeviceMapping>();
    private Comparator<ModbusSlaveDeviceMapping> comparator;
    /**
     * Copy of the viewer input holding only mapping objects; while it is null, dataChanged does
     * nothing.
     */
    private ArrayList<ModbusSlaveDeviceMapping> input;
    private IFilter filter;

    @SuppressWarnings("unchecked")
    @Override
    public Object[] getElements(Object inputElement)
    {
        List<Object> children = new ArrayList<Object>();
        
        // Input that is not a Collection gives an empty array and keeps the previous copy.
        // Example: input [a, "x", b] with a filter that rejects b stores [a, b] and returns [a].
        if ( inputElement instanceof Collection )
        {
        	input = new ArrayList<ModbusSlaveDeviceMapping>();
        	
        	for ( Object object : (( Collection<Object> ) inputElement ) )
        	{
        		if (object instanceof ModbusSlaveDeviceMapping ) 
        		{
        			input.add( ( ModbusSlaveDeviceMapping ) object );
        		}
        	}
        
	        dataChanged();
	
	        for (ModbusSlaveDeviceMapping wrapper : filteredInput)
	        {        	
	        	children.add( wrapper );
	        }
	        
	        return children.toArray( new Object[0] );
        }
        
        return new Object[] {};
    }

    @Override
    public void dispose()
    {
    }

    @SuppressWarnings("unchecked")
    @Override
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
    {
        Collection<ModbusSlaveDeviceMapping> inputCollection = ( (Collection<ModbusSlaveDeviceMapping>) newInput );

        input = new ArrayList<ModbusSlaveDeviceMapping>();

        if ( null != inputCollection )
        {
            for ( ModbusSlaveDeviceMapping wrapper : inputCollection )
            {
                input.add( wrapper );
            }
        }
        // The refresh makes the viewer call getElements again, which rebuilds the copy and applies
        // the filter and sort.
        viewer.refresh();
    }

    @Override
    public void addChangeListener(IChangeListener changeListener)
    {
    }

    /**
     * No element has children or a parent, so the tree shows a single flat level.
     */
    @Override
    public Object[] getChildren(Object parentElement)
    {
        return null;
    }

    @Override
    public Object getParent(Object element)
    {
        return null;
    }

    @Override
    public boolean hasChildren(Object element)
    {
        return false;
    }

    @SuppressWarnings("unchecked")
    public void setComparator(Comparator<?> comparator)
    {
        // The unchecked cast assumes the comparator accepts mappings. Re-sorting happens at once,
        // but the viewer shows the new order only on its next getElements call.
        this.comparator = (Comparator<ModbusSlaveDeviceMapping>) comparator;
        dataChanged();
    }

    public void setTextFilter(IFilter filter)
    {
        this.filter = filter;
        dataChanged();
    }

    private void dataChanged()
    {
        if ( null != input )
        {
            refilter();
            if ( null != comparator )
            {

                Collections.sort(filteredInput, comparator);
            }
        }
    }

    private void refilter()
    {
        filteredInput.clear();
        if ( null != input )
        {
            for ( ModbusSlaveDeviceMapping wrapper : input )
            {
                if ( null != filter )
                {
                    if ( !filter.select(wrapper) )
                    {
                        continue;
                    }
                }
                filteredInput.add(wrapper);
            }
        }
    }
}
