/*
 * Lets the user tick which DDFs from a new scan to install, labelling each one against the DDFs
 * given at construction. setNewDDFs validates the new DDFs through the workbench's device scanner
 * service, pairs each DDF with a status message (new, updated, installed or invalid) and sets
 * those pairs as the table input. The check-box table shows name, revision and status columns. Its
 * selection listener keeps the page complete only while at least one checked row is not invalid,
 * and getSelectedDDFs returns the DDFs from exactly those rows. createControl must run before
 * setNewDDFs, getSelectedDDFs or setInitialFocus.
 */
package com.obmenix.isxc.settings.wizards.pages.ddf.snmp;

import com.obmenix.isxc.settings.Messages;
import com.obmenix.isxc.settings.model.device.scanning.IDeviceScannerService;
import com.obmenix.isxc.widgetutils.sorters.AbstractInvertableViewerSorter;
import com.obmenix.isxc.widgetutils.sorters.GenericTextSorter;
import com.obmenix.isxc.widgetutils.sorters.TableSortSelectionListener;
import com.netbotz.device.model.devscan.SNMPScanDDF;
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
 * This wizard page allows a user to choose which of the scanned DDFs they
 * want to install.
 *
 */
public class SelectDDFsPage extends WizardPage {
    public static final String NAME = "SelectDDFSPage";

    /**
     * DDFs that each newly scanned DDF is compared against by name; fixed at construction.
     */
    private final Collection<SNMPScanDDF> scannedDDFs;

    /**
     * Table rows: each pair holds a DDF and its status message. The collection is rebuilt from
     * scratch on each setNewDDFs call.
     */
    private Collection<Pair<SNMPScanDDF, String>> ddfStatePairs;

    private TableViewer ddfViewer;

    /**
     * Looked up from the workbench when the page object is built, so the workbench must be running
     * at that point.
     */
    private final IDeviceScannerService deviceScannerService = PlatformUI.getWorkbench().getService(IDeviceScannerService.class);

    /**
     * Creates a new page
     */
    public SelectDDFsPage(Collection<SNMPScanDDF> scannedDDFs) {
        super(NAME);
        this.scannedDDFs = scannedDDFs;
    }

    /**
     * Updates the page for a new set of scanned DDFs
     *
     * @param newScannedDDFs
     *           the DDFs scanned from the file
     */
    public void setNewDDFs(Collection<SNMPScanDDF> newScannedDDFs) {
        ddfStatePairs = new ArrayList<>();

        // The returned integers are matched below against each DDF's zero-based position in the
        // iteration order of newScannedDDFs.
        Collection<Integer> badDDFs = this.deviceScannerService.validateSNMPDDFs(newScannedDDFs);
        // Position of newDDF in newScannedDDFs. It is incremented at the end of every iteration,
        // whether the DDF is valid or not.
        int count = 0;

        for (SNMPScanDDF newDDF : newScannedDDFs) {
            if (!badDDFs.contains(count)) {
                boolean foundDDFMatch = false;

                // Only the first old DDF with the same name is compared, because the break below
                // ends the search there.
                for (SNMPScanDDF oldDDF : scannedDDFs) {
                    // A null name on either side never matches, so a new DDF with a null name ends
                    // up labelled new.
                    if (newDDF.getDDFName() == null || oldDDF.getDDFName() == null) {
                        continue;
                    }
                    if (newDDF.getDDFName().equals(oldDDF.getDDFName())) {
                        foundDDFMatch = true;

                        // Revisions are parsed as decimal integers. For example, new "5" against
                        // old "3" is labelled updated, and "3" against "3" is labelled installed.
                        // A lower new revision, or a null revision on either side, adds no pair,
                        // so that DDF does not appear in the table at all.
                        if (newDDF.getDDFRevision() != null && oldDDF.getDDFRevision() != null) {
                            if (Integer.parseInt(newDDF.getDDFRevision()) > Integer.parseInt(oldDDF.getDDFRevision())) {
                                ddfStatePairs.add(new Pair<>(newDDF, Messages.updatedDDF));
                            } else if (Integer.parseInt(newDDF.getDDFRevision()) == Integer.parseInt(oldDDF.getDDFRevision())) {
                                ddfStatePairs.add(new Pair<>(newDDF, Messages.installedDDF));
                            }
                        }
                        break;
                    }
                }
                // No old DDF shares the name, so the DDF is labelled new.
                if (!foundDDFMatch) {
                    ddfStatePairs.add(new Pair<>(newDDF, Messages.newDDF));
                }
            } else {
                // Invalid DDFs stay visible in the table. getSelectedDDFs and the completion check
                // both skip them even when they are checked.
                ddfStatePairs.add(new Pair<>(newDDF, Messages.invalidDDF));
            }
            count++;
        }
        // Page completion is not recalculated here; it changes only through the table's selection
        // listener.
        this.ddfViewer.setInput(ddfStatePairs);
    }

    /**
     * Gets the DDFs that are selected from the table
     * @return selectedDDFs
     *           The Collection of selected DDFs
     */
    public Collection<SNMPScanDDF> getSelectedDDFs() {
        Collection<SNMPScanDDF> selectedDDFs = new ArrayList<>();
        // Reads the widget's items rather than ddfStatePairs, so the result follows the table's
        // current sort order.
        TableItem[] tableItems = this.ddfViewer.getTable().getItems();
        for (int i = 0; i < tableItems.length; i++) {
            // Each item's data is the Pair row element. Its status string is compared with equals
            // against Messages.invalidDDF.
            if (tableItems[i].getChecked() && !Messages.invalidDDF.equals(((Pair<?, ?>) tableItems[i].getData()).second)) {
                selectedDDFs.add(((Pair<SNMPScanDDF, ?>) tableItems[i].getData()).first);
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

        // Created as a CheckboxTableViewer but stored as a TableViewer, so check states are read
        // through the TableItems.
        this.ddfViewer = CheckboxTableViewer.newCheckList(wizardPageComp, SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL);
        this.ddfViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        this.ddfViewer.setContentProvider(new DDFContentProvider());
        setupDDFColumns(this.ddfViewer);
        this.ddfViewer.getTable().setLinesVisible(true);
        this.ddfViewer.getTable().setHeaderVisible(true);
        // Toggling a check box fires a selection event on the table with detail SWT.CHECK. This
        // listener therefore runs on every check change, not only when a row is selected.
        this.ddfViewer.getTable().addSelectionListener(new SelectionListener() {
            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
                return;
            }

            @Override
            public void widgetSelected(SelectionEvent e) {
                TableItem[] itemsArray = SelectDDFsPage.this.ddfViewer.getTable().getItems();
                // An empty table never completes the page.
                if (itemsArray.length > 0) {
                    boolean foundCheckedItem = false;
                    for (int i = 0; i < itemsArray.length; i++) {
                        // The page is complete under the same condition that makes getSelectedDDFs
                        // non-empty, so the loop stops at the first checked row that is not
                        // invalid.
                        if (itemsArray[i].getChecked() && !Messages.invalidDDF.equals(((Pair<?, ?>) itemsArray[i].getData()).second)) {
                            foundCheckedItem = true;
                            break;
                        }
                    }

                    setPageComplete(foundCheckedItem);
                } else {
                    setPageComplete(false);
                }
            }
        });

        setControl(wizardPageComp);
    }

    @SuppressWarnings("null")
    protected void setupDDFColumns(TableViewer viewer) {
        // Parallel arrays: index i of each array configures column i (name, revision, status).
        ColumnLabelProvider[] clps = {
                new SelectDDFsPage.DDFNameLabelProvider(),
                new SelectDDFsPage.DDFVersionLabelProvider(),
                new SelectDDFsPage.DDFStatusLabelProvider()
        };

        String[] titles = {
                Messages.ddfName,
                Messages.ddfVersion,
                Messages.ddfStatus
        };

        int[] widths = {
                200, 50, 150
        };

        // Name and status sort as text through their label providers. Revision uses
        // DDFVersionSorter, so numbers are ordered numerically.
        AbstractInvertableViewerSorter[] sorters = {
                new GenericTextSorter(clps[0]),
                new SelectDDFsPage.DDFVersionSorter(),
                new GenericTextSorter(clps[2])
        };

        for (int i = 0; i < clps.length; i++) {
            ColumnLabelProvider columnLabelProvider = clps[i];
            String title = titles[i];
            TableViewerColumn tvc = new TableViewerColumn(viewer, SWT.LEFT);
            tvc.setLabelProvider(columnLabelProvider);
            tvc.getColumn().setText(title);
            tvc.getColumn().setWidth(widths[i]);
            // Passes the ddfViewer field rather than the viewer argument, so callers must pass
            // that same table.
            TableSortSelectionListener tssl = new TableSortSelectionListener(this.ddfViewer, tvc.getColumn(), sorters[i], SWT.DOWN, false);
            if (i == 0) {
                tssl.chooseColumnForSorting();
            }
        }
    }

    public void setInitialFocus() {
        this.ddfViewer.getControl().setFocus();
    }

    /**
     * The content provider for the DDFs table
     */
    private static class DDFContentProvider implements IStructuredContentProvider {
        @SuppressWarnings("rawtypes")
        @Override
        public Object[] getElements(Object inputElement) {
            if (inputElement instanceof Collection) {
                // The rows are the Pair objects themselves; the label providers unwrap them.
                return ((Collection) inputElement).toArray(new Pair[((Collection) inputElement).size()]);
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

    /**
     * A label provider for the name of a DDF
     */
    private static class DDFNameLabelProvider extends ColumnLabelProvider {
        @Override
        public String getText(Object element) {
            String text = ""; //$NON-NLS-1$
            if (element instanceof Pair<?, ?>) {
                // The pair's first element is cast to SNMPScanDDF without a type check.
                text = ((SNMPScanDDF) ((Pair<?, ?>) element).first).getDDFName();
            }
            return text;
        }
    }

    /**
     * A label provider for the version of a DDF (i.e. its revision)
     */
    private static class DDFVersionLabelProvider extends ColumnLabelProvider {
        @Override
        public String getText(Object element) {
            String text = ""; //$NON-NLS-1$
            if (element instanceof Pair<?, ?>) {
                text = ((SNMPScanDDF) ((Pair<?, ?>) element).first).getDDFRevision();
            }
            return text;
        }
    }

    /**
     * A label provider for the state of a given DDF (i.e. new, updated, etc.)
     */
    private static class DDFStatusLabelProvider extends ColumnLabelProvider {
        @Override
        public String getText(Object element) {
            String text = ""; //$NON-NLS-1$
            if (element instanceof Pair<?, ?>) {
                // Shows the status message stored by setNewDDFs.
                text = (String) ((Pair<?, ?>) element).second;
            }
            return text;
        }
    }

    /**
     *  A viewer sorter that sorts the DDF Versions column numerically
     */
    private static class DDFVersionSorter extends AbstractInvertableViewerSorter {

        /**
         * Rows are unwrapped to their DDFs. Null revisions sort before any non-null revision and
         * compare equal to each other. Numeric comparison keeps "9" before "12": 9 - 12 = -3,
         * while a text comparison would place "12" first. Rows that are not DDFs compare as equal.
         */
        @Override
        public int compare(Viewer viewer, Object version1, Object version2) {
            // the table rows are pairs of a DDF and its state
            Object element1 = version1 instanceof Pair<?, ?> ? ((Pair<?, ?>) version1).first : version1;
            Object element2 = version2 instanceof Pair<?, ?> ? ((Pair<?, ?>) version2).first : version2;
            if (element1 instanceof SNMPScanDDF && element2 instanceof SNMPScanDDF) {
                SNMPScanDDF ddf1 = (SNMPScanDDF) element1;
                SNMPScanDDF ddf2 = (SNMPScanDDF) element2;
                if (ddf1.getDDFRevision() != null && ddf2.getDDFRevision() != null) {
                    // compare the revision of the DDFs
                    return Integer.parseInt(ddf1.getDDFRevision()) - Integer.parseInt(ddf2.getDDFRevision());
                } else if (ddf1.getDDFRevision() == null) {
                    return ddf2.getDDFRevision() == null ? 0 : -1;
                } else {
                    return 1;
                }
            }
            return 0;
        }
    }
}
