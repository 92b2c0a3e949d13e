/*
 * Lets the user tick which scanned Modbus DDFs to import, after each has been classified against
 * the DDFs already known. setNewDDFs validates the new DDFs through IModbusSettingsService, pairs
 * each with a status message (invalid, new, updated or installed) and feeds these pairs to a
 * check-box table. The label providers read name and revision from a pair's first element and
 * status from its second. A selection listener marks the page complete only while at least one
 * checked row is not invalid, and getSelectedDDFs returns the DDFs of those same rows.
 * createControl must run before setNewDDFs, getSelectedDDFs or setInitialFocus, since all of them
 * use ddfViewer.
 */
package com.obmenix.isxc.settings.wizards.pages.ddf.modbus;

import com.obmenix.isxc.settings.Messages;
import com.obmenix.isxc.settings.model.modbus.IModbusSettingsService;
import com.obmenix.isxc.widgetutils.sorters.AbstractInvertableViewerSorter;
import com.obmenix.isxc.widgetutils.sorters.GenericTextSorter;
import com.obmenix.isxc.widgetutils.sorters.TableSortSelectionListener;
import com.netbotz.device.model.devscan.ModbusScanDDF;
import com.netbotz.util.Pair;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.PlatformUI;

/**
 * A wizard page which allow the user to select DDFs to import
 */
public class SelectDDFsPage extends WizardPage {
    
    /**
     * Page name passed to WizardPage, by which a JFace wizard can look this page up.
     */
    public final static String NAME = "SelectDDFSPage";

    /**
     * Fixed at construction; setNewDDFs compares new DDFs against these by name and then revision.
     */
    private final Collection<ModbusScanDDF> scannedDDFs;
    
    
    /**
     * The field initializer runs while the page is constructed, so a workbench must already be
     * available at that point.
     */
    private final IModbusSettingsService modbusSettingsService = PlatformUI.getWorkbench().getService(IModbusSettingsService.class);
    
    private TableViewer ddfViewer; 
    /**
     * Rebuilt from scratch on every setNewDDFs call and used as the viewer input.
     */
    private Collection<Pair<ModbusScanDDF, String>> ddfStatePairs;//Holds pairs of DDFs and their states
    
    /**
     * Constructor.
     * 
     * @param scannedDDFs the DDFs already known, against which new DDFs are compared.
     */
    public SelectDDFsPage(Collection<ModbusScanDDF> scannedDDFs) {
        super(NAME);
        this.scannedDDFs = scannedDDFs;
    }
    
    /**
     * @param newScannedDDFs set of DDFs to use as the input to the table viewer 
     */
    public void setNewDDFs(Collection<ModbusScanDDF> newScannedDDFs)
    {
        //Mark each new ddf as invalid, new, updated or already installed; an older revision
        //of a known ddf is left out.
        ddfStatePairs = new ArrayList<Pair<ModbusScanDDF, String>>();
        // The returned collection is matched against count, which starts at 0, so its entries are
        // treated as zero-based positions in newScannedDDFs' iteration order.
        Collection<Integer> badDDFs = modbusSettingsService.validateModbusDDFs(newScannedDDFs);
        boolean foundDDFMatch;
        
        // count is incremented for every DDF, invalid ones included, so it stays aligned with
        // those positions.
        int count = 0;
        for (ModbusScanDDF newDDF : newScannedDDFs) {
            if (!badDDFs.contains(count)) {
                foundDDFMatch = false;
                // Only the first known DDF with the same non-null name decides the outcome,
                // because the break below stops the search there.
                for (ModbusScanDDF oldDDF : scannedDDFs) {
                    if(newDDF.getDDFName() != null &&
                        oldDDF.getDDFName() != null &&
                            newDDF.getDDFName().equals(oldDDF.getDDFName()))
                    {
                        foundDDFMatch = true;
                        // If either revision is null, a name match adds no pair, and foundDDFMatch
                        // keeps the DDF from being labelled new, so it is dropped. For a known "X"
                        // at revision 3, a new "X" at 5 is updated, at 3 is installed and at 2 is
                        // dropped.
                        if (newDDF.getDDFRevision() != null && 
                            oldDDF.getDDFRevision() != null) 
                        {
                            // Revisions are parsed as decimal integers; a non-numeric revision
                            // makes Integer.parseInt throw NumberFormatException out of
                            // setNewDDFs.
                            if (Integer.parseInt(newDDF.getDDFRevision()) > 
                                    Integer.parseInt(oldDDF.getDDFRevision()))
                            {
                                ddfStatePairs.add(new Pair<ModbusScanDDF, String>(newDDF, Messages.updatedDDF));
                            }
                            else if(Integer.parseInt(newDDF.getDDFRevision()) == 
                                    Integer.parseInt(oldDDF.getDDFRevision()))
                            {
                                ddfStatePairs.add(new Pair<ModbusScanDDF, String>(newDDF, Messages.installedDDF));
                            }
                        }
                        break;
                    }
                }
                // A DDF whose name is null never matches, so it is always labelled new.
                if (!foundDDFMatch) ddfStatePairs.add(new Pair<ModbusScanDDF, String>(newDDF, Messages.newDDF));
            } else { // this DDF is invalid...
                ddfStatePairs.add(new Pair<ModbusScanDDF, String>(newDDF, Messages.invalidDDF));
            }
            count++;
        }
        
        // ddfViewer exists only after createControl has run.
        ddfViewer.setInput(ddfStatePairs);
    }
    
    
    /**
     * Reads the SWT items rather than ddfStatePairs, so the result follows the table's current
     * sort order. Checked rows marked invalid are skipped, and the result is an empty list when
     * nothing is checked.
     */
    @SuppressWarnings("unchecked")
    public Collection<ModbusScanDDF> getSelectedDDFs() {
        Collection<ModbusScanDDF> selectedDDFs = new ArrayList<ModbusScanDDF>();
        
        TableItem[] tableItems = ddfViewer.getTable().getItems();
        for (int i = 0; i < tableItems.length; i++) 
        {
            if (tableItems[i].getChecked() && (!Messages.invalidDDF.equals(((Pair<ModbusScanDDF, String>) tableItems[i].getData()).second))) 
            {
                selectedDDFs.add(((Pair<ModbusScanDDF, String>) tableItems[i].getData()).first);
            }
        }

        return selectedDDFs;
    }
    
    @Override
    public void createControl(Composite parent) {
        setTitle(Messages.selectDDFsTitle);
        setMessage(Messages.selectDDFsMessage);
        
        Composite wizardPageComp = new Composite(parent, SWT.NONE);
        wizardPageComp.setLayout(new GridLayout(1, false));
        wizardPageComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        
        // newCheckList creates a check-box table; it is held as a plain TableViewer, and the check
        // states are read from the TableItems.
        ddfViewer = CheckboxTableViewer.newCheckList(wizardPageComp, SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
        ddfViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        ddfViewer.setContentProvider(new DDFContentProvider());
        setupDDFColumns(ddfViewer);
        
        ddfViewer.getTable().setLinesVisible(true);
        ddfViewer.getTable().setHeaderVisible(true);
        
        // SWT also sends widgetSelected when a row's check box is toggled. Page completeness is
        // recomputed only here, on each such event.
        ddfViewer.getTable().addSelectionListener( new SelectionListener() {

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
            }

            @Override
            public void widgetSelected(SelectionEvent e) {
                TableItem[] itemsArray = ddfViewer.getTable().getItems();
                // An empty table, or one whose checked rows are all invalid, leaves the page
                // incomplete.
                if (itemsArray.length > 0) {
                    boolean foundCheckedItem = false;
                    for (int i = 0; i < itemsArray.length; i++) {
                        if (itemsArray[i].getChecked() && !Messages.invalidDDF.equals(((Pair<?, ?>) itemsArray[i].getData()).second)) {
                            foundCheckedItem = true;
                            break;
                        }
                    }
                    if (foundCheckedItem) SelectDDFsPage.this.setPageComplete(true);
                    else 
                        SelectDDFsPage.this.setPageComplete(false);
                } else {
                    SelectDDFsPage.this.setPageComplete(false);
                }
            }
        });
        
        setControl(wizardPageComp);
    }

    
    /**
     * Three columns with parallel arrays of length 3. The version column uses DDFVersionSorter so
     * revisions sort by number, while name and status sort as text.
     */
    protected void setupDDFColumns(TableViewer viewer) {
        
        ColumnLabelProvider[] clps = {new DDFNameLabelProvider(), new DDFVersionLabelProvider(), new DDFStatusLabelProvider()};
        String[] titles = {Messages.ddfName, Messages.ddfVersion, Messages.ddfStatus};
        int[] widths = {200, 50, 150};
        AbstractInvertableViewerSorter[] sorters = {new GenericTextSorter(clps[0]), new DDFVersionSorter(), new GenericTextSorter(clps[2])};
        
        for (int i = 0; i < clps.length; i++) {
            ColumnLabelProvider columnLabelProvider = clps[i];
            String title = titles[i];
            
            TableViewerColumn tvc = new TableViewerColumn(viewer, SWT.LEFT);
            tvc.setLabelProvider(columnLabelProvider);
            tvc.getColumn().setText(title);
            tvc.getColumn().setWidth(widths[i]);
            TableSortSelectionListener tssl = 
                new TableSortSelectionListener(ddfViewer, tvc.getColumn(), sorters[i], SWT.DOWN, false);
            // The name column is chosen as the initial sort column.
            if (i == 0) tssl.chooseColumnForSorting();
        }
    }
    
    
    
    /**
     * Sets the keyboard focus to the list of selectable scan DDFs.
     */
    public void setInitialFocus() {
        ddfViewer.getControl().setFocus();
    }
    
    
    /**
     * Converts a Collection input into an array of Pairs and yields null for any other input.
     */
    private static class DDFContentProvider implements IStructuredContentProvider {
        
        @Override
        public Object[] getElements(Object inputElement) {
            if (inputElement instanceof Collection<?>) {
                return ((Collection<?>) inputElement).toArray(new Pair<?, ?>[((Collection<?>) inputElement).size()]);
            }
            return null;
        }
        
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
            String text = "";
            if (element instanceof Pair<?, ?>) {
                // Assumes the pair's first element is a ModbusScanDDF, because setNewDDFs builds
                // every pair that way.
                text = ((ModbusScanDDF) (((Pair<?, ?>) element).first)).getDDFName();
            }
            return text;
        }
    }
    
    private static class DDFVersionLabelProvider extends ColumnLabelProvider {
        
        @Override
        public String getText(Object element) {
            String text = "";
            if (element instanceof Pair<?, ?>) {
                // Shows the revision string unparsed; a null revision yields null.
                text = ((ModbusScanDDF) ((Pair<?, ?>) element).first).getDDFRevision();
            }
            return text;
        }
    }

    private static class DDFStatusLabelProvider extends ColumnLabelProvider {
        
        @Override
        public String getText(Object element) {
            String text = "";
            if (element instanceof Pair<?, ?>) {
                // Shows the status message that setNewDDFs paired with the DDF.
                text = (String) ((Pair<?, ?>) element).second;
            }
            return text;
        }
    }
    
    private static class DDFVersionSorter extends AbstractInvertableViewerSorter {
        
        /**
         * Unwraps Pairs to their DDFs and orders them by numeric revision, so "9" sorts before
         * "10", which plain text order would reverse. Elements that are not DDFs compare as equal.
         */
        @Override
        public int compare(Viewer viewer, Object version1, Object version2) {
            if (version1 instanceof Pair<?, ?>) version1 = ((Pair<?, ?>) version1).first;
            if (version2 instanceof Pair<?, ?>) version2 = ((Pair<?, ?>) version2).first;
            if (version1 instanceof ModbusScanDDF && version2 instanceof ModbusScanDDF) {
                ModbusScanDDF ddf1 = (ModbusScanDDF) version1;
                ModbusScanDDF ddf2 = (ModbusScanDDF) version2;
                
                // When only one revision is null, that DDF sorts first; two null revisions compare
                // as equal.
                if (ddf1.getDDFRevision() != null && ddf2.getDDFRevision() != null) 
                    return Integer.parseInt(ddf1.getDDFRevision()) - Integer.parseInt(ddf2.getDDFRevision());
                else if (ddf1.getDDFRevision() == null) return ddf2.getDDFRevision() == null ? 0 : -1;
                else return 1;
            }
            return 0;
        }
    }
}
