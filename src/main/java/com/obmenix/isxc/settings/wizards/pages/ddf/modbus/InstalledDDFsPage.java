/*
 * Shows a single-column table of the names of the Modbus scan DDFs handed in through
 * setInstalledDDFs. createControl builds the table and must run before setInstalledDDFs or
 * setInitialFocus, because both use ddfViewer, which stays null until then. DDFContentProvider
 * turns the collection input into an array of ModbusScanDDF, and DDFNameLabelProvider reads each
 * element's DDF name. The one column is given a GenericTextSorter over that label provider and is
 * chosen as the initial sort column.
 */
package com.obmenix.isxc.settings.wizards.pages.ddf.modbus;

import com.obmenix.isxc.settings.Messages;
import com.obmenix.isxc.widgetutils.sorters.AbstractInvertableViewerSorter;
import com.obmenix.isxc.widgetutils.sorters.GenericTextSorter;
import com.obmenix.isxc.widgetutils.sorters.TableSortSelectionListener;
import com.netbotz.device.model.devscan.ModbusScanDDF;

import java.util.Collection;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class InstalledDDFsPage extends WizardPage {
    
    /**
     * Page name passed to WizardPage, by which a JFace wizard can look this page up.
     */
    public final static String NAME = "installedDDFSPage";

    /**
     * Created in createControl and null before it runs.
     */
    private TableViewer ddfViewer;
    
    public InstalledDDFsPage() {
        super(NAME);
    }

    
    @Override
    public void createControl(Composite parent) {
        setTitle(Messages.installedDDFsTitle);
        setMessage(Messages.installedDDFsMessage);
        
        Composite wizardPageComp = new Composite(parent, SWT.NONE);
        wizardPageComp.setLayout(new GridLayout(1, false));
        wizardPageComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        
        // A plain TableViewer without check boxes, with a vertical scroll bar and whole-row
        // selection.
        ddfViewer = new TableViewer(wizardPageComp, SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
        ddfViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        ddfViewer.setContentProvider(new DDFContentProvider());
        setupDDFColumns(ddfViewer);
        
        ddfViewer.getTable().setLinesVisible(true);
        ddfViewer.getTable().setHeaderVisible(true);
        
        setControl(wizardPageComp);
    }

    
    /**
     * The four arrays are parallel, one entry per column, and the loop indexes all of them by the
     * position in clps, so they must have the same length.
     */
    protected void setupDDFColumns(TableViewer viewer) {
        
        ColumnLabelProvider[] clps = {new DDFNameLabelProvider()};
        String[] titles = {Messages.ddfName};
        int[] widths = {400};
        // The sorter is built on the same label provider the column displays, clps[0].
        AbstractInvertableViewerSorter[] sorters = {new GenericTextSorter(clps[0])};
        
        for (int i = 0; i < clps.length; i++) {
            ColumnLabelProvider columnLabelProvider = clps[i];
            String title = titles[i];
            
            TableViewerColumn tvc = new TableViewerColumn(viewer, SWT.LEFT);
            tvc.setLabelProvider(columnLabelProvider);
            tvc.getColumn().setText(title);
            tvc.getColumn().setWidth(widths[i]);
            TableSortSelectionListener tssl = 
                new TableSortSelectionListener(ddfViewer, tvc.getColumn(), sorters[i], SWT.DOWN, false);
            // Only the first column, i == 0, is made the initial sort column.
            if (i == 0) tssl.chooseColumnForSorting();
        }
    }
    
    
    
    /**
     * Sets the keyboard focus to the list of installed DDFs.
     */
    public void setInitialFocus() {
        // Needs createControl to have run first, since ddfViewer is created there.
        ddfViewer.getControl().setFocus();
    }
    
    
    /**
     * Accepts any Collection as input; an input that is not a Collection, null included, yields
     * null. Because toArray is given a ModbusScanDDF array, an element of another type raises
     * ArrayStoreException.
     */
    private static class DDFContentProvider implements IStructuredContentProvider {
        
        @Override
        public Object[] getElements(Object inputElement) {
            if (inputElement instanceof Collection<?>) {
                return ((Collection<?>) inputElement).toArray(new ModbusScanDDF[((Collection<?>) inputElement).size()]);
            }
            return null;
        }
        
        /**
         * The provider holds no state, so neither lifecycle hook has anything to release or
         * refresh.
         */
        @Override
        public void dispose() {
            
        }

        @Override
        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
            
        }
    }
    
    private static class DDFNameLabelProvider extends ColumnLabelProvider {
        
        @Override
        public String getText(Object element) {
            // Elements that are not a ModbusScanDDF show an empty cell; a DDF whose name is null
            // makes getText return null.
            String text = "";
            if (element instanceof ModbusScanDDF) {
                text = ((ModbusScanDDF) element).getDDFName();
            }
            return text;
        }
    }
    

    /**
     * @param ddfsToUpdate the list of DDFs to display on this page.
     */
    public void setInstalledDDFs(Collection<ModbusScanDDF> ddfsToUpdate) {
        // Replaces the whole table content, which the viewer then obtains again through
        // DDFContentProvider; an empty collection leaves the table empty.
        ddfViewer.setInput(ddfsToUpdate);
    }
}
