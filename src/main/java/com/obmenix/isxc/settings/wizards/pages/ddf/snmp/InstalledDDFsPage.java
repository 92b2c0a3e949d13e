/*
 * Shows a single-column table of SNMP DDFs by name inside a wizard page. createControl builds the
 * table viewer and must run before setInstalledDDFs or setInitialFocus, because both use the
 * viewer it stores. setInstalledDDFs hands a collection to the viewer as input. The content
 * provider turns that collection into an array of rows, and the name label provider renders each
 * row. A text sorter is bound to the single column.
 */
package com.obmenix.isxc.settings.wizards.pages.ddf.snmp;

import com.obmenix.isxc.settings.Messages;
import com.obmenix.isxc.widgetutils.sorters.AbstractInvertableViewerSorter;
import com.obmenix.isxc.widgetutils.sorters.GenericTextSorter;
import com.obmenix.isxc.widgetutils.sorters.TableSortSelectionListener;
import com.netbotz.device.model.devscan.SNMPScanDDF;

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

/**
 * This page lists the SNMP DDFs currently installed in SNMPScanDDF form.
 */
public class InstalledDDFsPage extends WizardPage {
    /**
     * Page name passed to the WizardPage constructor; a wizard can use it to look up this page.
     */
    public static final String NAME = "installedDDFSPage";
    /**
     * Created in createControl and null until then.
     */
    private TableViewer ddfViewer;

    /**
     * Initialize a new page
     */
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

        // Full-row selection and a vertical scroll bar, with no check boxes, since this page only
        // lists DDFs.
        ddfViewer = new TableViewer(wizardPageComp, SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL);
        ddfViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // The content provider has to be in place before any input arrives through
        // setInstalledDDFs.
        ddfViewer.setContentProvider(new DDFContentProvider());
        setupDDFColumns(ddfViewer);
        ddfViewer.getTable().setLinesVisible(true);
        ddfViewer.getTable().setHeaderVisible(true);

        setControl(wizardPageComp);
    }

    /**
     * Set up the columns in the viewer and give their labels and sorters
     * @param viewer The table to set up
     */
    @SuppressWarnings("null")
    protected void setupDDFColumns(TableViewer viewer) {
        // The four arrays are parallel: index i of each one describes column i. Adding a column
        // means adding an entry to every array, or the loop reads past the end of the shorter one.
        ColumnLabelProvider[] clps = {
                new DDFNameLabelProvider()
        };

        String[] titles = {
                Messages.ddfName
        };

        int[] widths = {
                400
        };

        AbstractInvertableViewerSorter[] sorters = {
                new GenericTextSorter(clps[0])
        };

        for (int i = 0; i < clps.length; i++) {
            ColumnLabelProvider columnLabelProvider = clps[i];
            String title = titles[i];
            TableViewerColumn tvc = new TableViewerColumn(viewer, SWT.LEFT);
            tvc.setLabelProvider(columnLabelProvider);
            tvc.getColumn().setText(title);
            tvc.getColumn().setWidth(widths[i]);
            // The listener ties the column header to its sorter. It is given the ddfViewer field
            // rather than the viewer parameter, so this method assumes both are the same table.
            TableSortSelectionListener tssl = new TableSortSelectionListener(ddfViewer, tvc.getColumn(), sorters[i], SWT.DOWN, false);
            // Only the first column, the name, is chosen as the initial sort column.
            if (i == 0) {
                tssl.chooseColumnForSorting();
            }
        }
    }

    public void setInitialFocus() {
        ddfViewer.getControl().setFocus();
    }

    /**
     * The content provider for the DDFs table
     */
    private static class DDFContentProvider implements IStructuredContentProvider {
        @SuppressWarnings("rawtypes")
        @Override
        public Object[] getElements(Object inputElement) {
            // Any Collection is accepted. toArray into an SNMPScanDDF array throws
            // ArrayStoreException if an element is of another type.
            if (inputElement instanceof Collection) {
                return ((Collection) inputElement).toArray(new SNMPScanDDF[((Collection) inputElement).size()]);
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
            // Rows that are not SNMPScanDDF show an empty cell.
            String text = ""; //$NON-NLS-1$
            if (element instanceof SNMPScanDDF) {
                text = ((SNMPScanDDF) element).getDDFName();
            }
            return text;
        }
    }

    /**
     * Tell the table to update itself with a new set of DDFs
     *
     * @param ddfsToUpdate
     *            The DDFs that should be displayed
     */
    public void setInstalledDDFs(Collection<SNMPScanDDF> ddfsToUpdate) {
        // Replaces the previous input and rebuilds the rows. Requires createControl to have run.
        ddfViewer.setInput(ddfsToUpdate);
    }
}
