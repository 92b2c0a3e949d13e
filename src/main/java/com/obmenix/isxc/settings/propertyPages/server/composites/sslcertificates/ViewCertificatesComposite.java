/*
 * Builds a panel that lists the SSL certificates held by an ISSLCertificateService in a sortable
 * five-column table, with Add, Remove and View buttons beside it. Data flows from the service's
 * certificate map into a fresh list, which becomes the viewer input; the content provider turns
 * that list into an array, and per-column label providers render each certificate's subject,
 * organizations and dates. After any add or remove the whole list is rebuilt from the service and
 * set as new input. Table selection drives whether Remove and View are enabled.
 */
package com.obmenix.isxc.settings.propertyPages.server.composites.sslcertificates;

import com.obmenix.isxc.logging.Logger;
import com.obmenix.isxc.settings.Messages;
import com.obmenix.isxc.settings.model.sslcert.ISSLCertificateService;
import com.obmenix.isxc.widgetutils.sorters.AbstractInvertableViewerSorter;
import com.obmenix.isxc.widgetutils.sorters.GenericTextSorter;
import com.obmenix.isxc.widgetutils.sorters.TableSortSelectionListener;
import com.ibm.icu.text.DateFormat;
import com.netbotz.ssl.SSLCertificate;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;

public class ViewCertificatesComposite extends Composite {
    /**
     * Service that supplies the certificate map, performs removals and is handed to the add
     * dialog; every reload of the table reads from it.
     */
    private final ISSLCertificateService sslLibrary;

    /**
     * Holds the certificate list as its input; the button listeners read its current selection.
     */
    private TableViewer viewer;

    /**
     * Starts disabled and is enabled only while the table has a selected row.
     */
    private Button removeButton;

    /**
     * Starts disabled and follows the table selection the same way as the remove button.
     */
    private Button viewButton;

    /**
     * Always enabled, since adding a certificate needs no selection.
     */
    private Button addButton;

    /**
     * ViewCertificatesComposite contructor - Creates a table view of existing SSL certificates on
     *            NetBotz server. This table will have the following functionality: add, remove, and view
     *            SSL certificates. Table is resizable and only has one row selectable at a time.
     *            The following SSL certitifcate information can be found on this composite:
     *            IssuedTo (Common Name)
     *            IssuedTo (Organization)
     *            IssuedBy (Organization)
     *            Issued On
     *            Expires On
     * 
     * @param parent
     * @param sslLibrary
     */
    public ViewCertificatesComposite(Composite parent, ISSLCertificateService sslLibrary) {
        super(parent, SWT.NONE);
        this.sslLibrary = sslLibrary;

        // Passes this composite as the parent, so the table and buttons become its direct children
        // in its two-column grid.
        createControl(this);
    }

    /**
     * 
     * Creates the SSLCertificate ViewCertificatesComposite 
     *
     * @param parent
     */
    private void createControl(Composite parent) {
        GridData data = new GridData(GridData.FILL_BOTH);
        // Preferred size hints of 600 by 500 pixels; FILL_BOTH still lets the composite grow with
        // its parent.
        data.heightHint = 500;
        data.widthHint = 600;
        setLayoutData(data);
        // Two unequal columns: the table goes in the first and the three buttons stack in the
        // second.
        setLayout(new GridLayout(2, false));

        TableLayout layout = new TableLayout();
        // Each column has weight 50, a 100-pixel minimum width and is resizable; with five equal
        // weights each column gets one fifth of the table width.
        layout.addColumnData(new ColumnWeightData(50, 100, true));
        layout.addColumnData(new ColumnWeightData(50, 100, true));
        layout.addColumnData(new ColumnWeightData(50, 100, true));
        layout.addColumnData(new ColumnWeightData(50, 100, true));
        layout.addColumnData(new ColumnWeightData(50, 100, true));

        // No SWT.MULTI style is given, so the table allows a single selected row, which the view
        // and remove handlers rely on.
        viewer = new TableViewer(parent, SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
        viewer.getTable().setLayout(layout);
        createTableColumns();

        viewer.getTable().setLinesVisible(true);
        viewer.getTable().setHeaderVisible(true);

        GridData tableGridData = new GridData(GridData.FILL_BOTH);
        // Spanning four grid rows lets the table stand beside all three buttons, which each take
        // one row in the second column.
        tableGridData.verticalSpan = 4;
        viewer.getTable().setLayoutData(tableGridData);

        viewer.setContentProvider(new CertificatesContentProvider());
        viewer.setLabelProvider(new CertificatesLabelProvider());

        List<SSLCertificate> sslCerts = new ArrayList<SSLCertificate>();
        // Map values are copied into a new list so the viewer input is a List, as
        // CertificatesContentProvider casts it; a null map leaves the list empty.
        Map<String, SSLCertificate> certs = sslLibrary.getCertificates();

        if (certs != null) {
            sslCerts.addAll(certs.values());
        }

        if (sslLibrary != null) {
            viewer.setInput(sslCerts);
        }

        addButton = new Button(parent, SWT.PUSH);
        addButton.setText(Messages.addOpenButtonLabel);

        addButton.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, false));
        addButton.pack();

        removeButton = new Button(parent, SWT.PUSH);
        removeButton.setText(Messages.removeButtonLabel);
        removeButton.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, false));
        // Nothing is selected when the table is first filled, so removing or viewing is not
        // possible yet.
        removeButton.setEnabled(false);
        removeButton.pack();

        viewButton = new Button(parent, SWT.PUSH);
        viewButton.setText(Messages.viewOpenButtonLabel);
        viewButton.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, false));
        viewButton.setEnabled(false);
        viewButton.pack();

        // Called after the buttons and viewer exist, because the listeners dereference those
        // fields.
        addListeners();
    }

    /**
     * 
     * Adds listeners to all the interactive components on the ViewCertificatesComposite
     *
     */
    private void addListeners() {
        // view SSL certificate listener
        viewButton.addSelectionListener(new SelectionListener() {
            // Default selection (such as pressing Enter) is ignored; only an ordinary click opens
            // the dialog.
            public void widgetDefaultSelected(SelectionEvent e) {
                return;
            }

            public void widgetSelected(SelectionEvent e) {
                TableItem[] items = viewer.getTable().getSelection();
                // Acts only when exactly one row is selected and its data is a certificate;
                // otherwise the click does nothing.
                if (items.length == 1 && items[0].getData() instanceof SSLCertificate) {
                    ExamineCertificateDialog dialog = new ExamineCertificateDialog(Display.getDefault()
                            .getActiveShell(), (SSLCertificate) items[0].getData());
                    dialog.open();
                }
            }
        });

        // add SSL certificate listener
        addButton.addSelectionListener(new SelectionListener() {
            public void widgetDefaultSelected(SelectionEvent e) {
                return;
            }

            public void widgetSelected(SelectionEvent e) {
                // The dialog receives the same service so it can store the new certificate there.
                AddCertificateDialog dialog = new AddCertificateDialog(Display.getDefault().getActiveShell(),
                        ViewCertificatesComposite.this.sslLibrary);
                // Only an OK result reloads the table; cancelling leaves the current rows
                // untouched.
                if (dialog.open() == Window.OK) {
                    List<SSLCertificate> sslCerts = new ArrayList<SSLCertificate>();
                    // Rebuilds the full list from the service rather than inserting one row, so
                    // the table mirrors the service's current contents.
                    Map<String, SSLCertificate> certs = sslLibrary.getCertificates();
                    sslCerts.addAll(certs.values());

                    if (ViewCertificatesComposite.this.sslLibrary != null) {
                        viewer.setInput(sslCerts);
                    }
                }
            }
        });

        // remove SSL certificate listener
        removeButton.addSelectionListener(new SelectionListener() {
            public void widgetDefaultSelected(SelectionEvent e) {
                return;
            }

            public void widgetSelected(SelectionEvent e) {

                // provide the user with a confirmation dialog

                boolean response = MessageDialog.openQuestion(new Shell(), Messages.confirmDialogTitle,
                        Messages.confirmRemoveCertificateMessage);

                // A "no" answer ends the handler without touching the selection or the service.
                if (response) {

                    TableItem[] items = viewer.getTable().getSelection();
                    // Only the first selected row is removed; with the single-select table that is
                    // the one selected certificate.
                    if (items.length > 0 && items[0].getData() instanceof SSLCertificate) {
                        try {
                            SSLCertificate cert = (SSLCertificate) items[0].getData();
                            // Removal happens before the reload so the rebuilt list no longer
                            // contains the removed certificate.
                            sslLibrary.removeJavaCert(cert);
                            List<SSLCertificate> sslCerts = new ArrayList<SSLCertificate>();
                            Map<String, SSLCertificate> certs = sslLibrary.getCertificates();
                            sslCerts.addAll(certs.values());

                            if (sslLibrary != null) {
                                viewer.setInput(sslCerts);
                            }
                        }
                        catch (NullPointerException e1) {
                            // A NullPointerException during removal or reload is logged, and the
                            // selection handling below still runs.
                            Logger.getInstance().logError(e1.getMessage());
                        }

                        // After a reload, if rows remain, the first row is focused and selected so
                        // Remove and View keep a target; an empty table disables both.
                        if (viewer.getTable().getItemCount() > 0) {
                            viewer.getTable().setFocus();
                            // Selecting programmatically raises no selection event, so the button
                            // states are set here rather than by the table listener.
                            viewer.getTable().setSelection(0);
                        }
                        else {
                            viewButton.setEnabled(false);
                            removeButton.setEnabled(false);
                        }
                    }
                }
            }
        });

        // Keeps Remove and View enabled exactly while at least one row is selected; for example, a
        // click on a row enables both.
        viewer.getTable().addSelectionListener(new SelectionListener() {
            public void widgetDefaultSelected(SelectionEvent e) {
                return;
            }

            public void widgetSelected(SelectionEvent e) {
                removeButton.setEnabled(viewer.getTable().getSelection().length > 0);
                viewButton.setEnabled(viewer.getTable().getSelection().length > 0);
            }
        });
    }

    /**
     * 
     * Creates the table columns for the SSLCertificate TabelViewer
     *
     */
    private void createTableColumns() {
        // Titles, label providers, sorters and weights are parallel arrays indexed by column
        // position, so reordering one requires reordering all of them.
        String[] titles = { Messages.issuedToCommonColumnLabel, Messages.issuedToOrganizationColumnLabel,
                Messages.issuedByOrganizationColumnLabel, Messages.issuedOnColumnLabel,
                Messages.expirationColumnLabel };

        // Each column gets its own provider so text comes from one certificate field per column.
        ColumnLabelProvider[] clps = { new SubjectLabelProvider(), new IssuedToOrgLabelProvider(),
                new IssuedByOrgLabelProvider(), new IssuedOnLabelProvider(), new ExpiresLabelProvider() };

        // The three text columns sort by the text their label provider shows, while the two date
        // columns compare the underlying dates instead of the formatted strings.
        AbstractInvertableViewerSorter[] sorters = { new GenericTextSorter(clps[0]), new GenericTextSorter(clps[1]),
                new GenericTextSorter(clps[2]), new IssuedOnDateSorter(), new ExpiresOnDateSorter() };

        TableLayout layout = new TableLayout();
        int[] columnSizes = new int[] { 30, 20, 15, 30, 30 };

        for (int i = 0; i < clps.length; i++) {
            String title = titles[i];
            // Columns are created in array order, so index 3 is the issued-on column and index 4
            // the expiry column that CertificatesLabelProvider colors.
            TableViewerColumn tvc = new TableViewerColumn(viewer, SWT.LEFT);
            tvc.setLabelProvider(clps[i]);
            tvc.getColumn().setText(title);

            layout.addColumnData(new ColumnWeightData(columnSizes[i], 10, true));

            // Attaches a listener to each column header that applies that column's sorter when the
            // header is clicked.
            TableSortSelectionListener tssl = new TableSortSelectionListener(viewer, tvc.getColumn(), sorters[i],
                    SWT.DOWN, false);
            // Only the first column's listener chooses its column for sorting, making it the sort
            // used when the table first appears.
            if (i == 0) {
                tssl.chooseColumnForSorting();
            }
        }
    }

    /**
     * Content Provider class for ViewCertificatesComposite
     */
    private static class CertificatesContentProvider implements IStructuredContentProvider {
        /**
         * The input must be a List of certificates; any other non-null type would fail the cast.
         */
        public Object[] getElements(Object inputElement) {
            if (inputElement != null) {
                @SuppressWarnings("unchecked")
                List<SSLCertificate> list = (List<SSLCertificate>) inputElement;
                return list.toArray();
            }
            // A null input yields a null element array instead of an empty one.
            return null;
        }

        public void dispose() {
            // Do Nothing
        }

        /**
         * Refreshes whenever setInput replaces the list, which the add and remove handlers do
         * after each change.
         */
        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
            viewer.refresh();
        }
    }

    /**
     * Shows the subject's common name; elements that are not certificates show an empty string, as
     * do the other column providers below.
     */
    private static class SubjectLabelProvider extends ColumnLabelProvider {
        @Override
        public String getText(Object element) {
            String text = "";

            if (element instanceof SSLCertificate) {
                SSLCertificate cert = (SSLCertificate) element;
                text = cert.getIssuedTo().getCommonName();
            }
            return text;
        }
    }

    private static class IssuedToOrgLabelProvider extends ColumnLabelProvider {
        @Override
        public String getText(Object element) {
            String text = "";

            if (element instanceof SSLCertificate) {
                SSLCertificate cert = (SSLCertificate) element;
                text = cert.getIssuedTo().getOrganization();
            }
            return text;
        }
    }

    private static class IssuedByOrgLabelProvider extends ColumnLabelProvider {
        @Override
        public String getText(Object element) {
            String text = "";

            if (element instanceof SSLCertificate) {
                SSLCertificate cert = (SSLCertificate) element;
                text = cert.getIssuedBy().getOrganization();
            }
            return text;
        }
    }

    private static class IssuedOnLabelProvider extends ColumnLabelProvider {
        @Override
        public String getText(Object element) {
            String text = "";

            if (element instanceof SSLCertificate) {
                SSLCertificate cert = (SSLCertificate) element;
                // Formats with ICU's medium date style for the default locale, so the shown text
                // depends on the locale while sorting uses the raw date.
                text = DateFormat.getDateInstance(DateFormat.MEDIUM).format(cert.getIssuedOn());
            }
            return text;
        }
    }

    private static class ExpiresLabelProvider extends ColumnLabelProvider {
        @Override
        public String getText(Object element) {
            String text = "";

            if (element instanceof SSLCertificate) {
                SSLCertificate cert = (SSLCertificate) element;
                text = DateFormat.getDateInstance(DateFormat.MEDIUM).format(cert.getExpires());
            }
            return text;
        }
    }

    /**
     * Label provider for SSLCertificate view
     */
    private static class CertificatesLabelProvider extends LabelProvider implements ITableLabelProvider,
            ITableColorProvider {
        /**
         * No column shows an icon.
         */
        public Image getColumnImage(Object element, int columnIndex) {
            return null;
        }

        /**
         * Maps a column index to a certificate field in the same order as the column titles; an
         * index outside 0 to 4 or a non-certificate element gives an empty string.
         */
        public String getColumnText(Object element, int columnIndex) {
            String text = "";
            if (element instanceof SSLCertificate) {
                SSLCertificate cert = (SSLCertificate) element;

                switch (columnIndex) {
                    case 0:
                        // Common Name
                        text = cert.getIssuedTo().getCommonName();
                        break;
                    case 1:
                        // Organization
                        text = cert.getIssuedTo().getOrganization();
                        break;
                    case 2:
                        // Organization
                        text = cert.getIssuedBy().getOrganization();
                        break;
                    case 3:
                        // Date Issued
                        text = DateFormat.getDateInstance(DateFormat.MEDIUM).format(cert.getIssuedOn());
                        break;
                    case 4:
                        // Expiration Date
                        text = DateFormat.getDateInstance(DateFormat.MEDIUM).format(cert.getExpires());
                        break;
                }
            }

            return text;
        }

        /**
         * Null keeps the table's default background for every cell.
         */
        public Color getBackground(Object element, int columnIndex) {
            return null;
        }

        /**
         * Colors only the expiry column: a certificate whose expiry date is earlier than the
         * current time is drawn in the system red, and every other cell keeps the default color.
         */
        public Color getForeground(Object element, int columnIndex) {
            Color foregroundColor = null;

            if (columnIndex == 4 && element instanceof SSLCertificate) {
                Calendar now = Calendar.getInstance();

                SSLCertificate cert = (SSLCertificate) element;

                // For example, a certificate that expired yesterday is red, while one expiring
                // tomorrow returns null and uses the default color.
                if (cert.getExpires().before(now.getTime())) {
                    foregroundColor = Display.getDefault().getSystemColor(SWT.COLOR_RED);
                }
            }

            return foregroundColor;
        }
    }

    /**
     * Inner sub-class to sort SSL Certificates by issued on date
     * 
     */
    public static class IssuedOnDateSorter extends AbstractInvertableViewerSorter {
        /**
         * Orders certificates by issue date, oldest first before any inversion by the base sorter.
         */
        public int compare(Viewer viewer, Object e1, Object e2) {
            if (e1 instanceof SSLCertificate && e2 instanceof SSLCertificate) {
                SSLCertificate cert1 = (SSLCertificate) e1;
                SSLCertificate cert2 = (SSLCertificate) e2;
                // The millisecond difference is a long, so its sign is mapped to -1, 0 or 1
                // instead of being cast to int; issue times of 1000 and 3000 give -2000 and thus
                // -1.
                long diff = cert1.getIssuedOn().getTime() - cert2.getIssuedOn().getTime();
                if (diff < 0) {
                    return -1;
                }
                else if (diff > 0) {
                    return 1;
                }
                else
                    return 0;
            }
            // Pairs where either element is not a certificate compare as equal.
            return 0;
        }
    }

    /**
     * Inner sub-class to sort SSL Certificates by expiration date
     * 
     */
    public static class ExpiresOnDateSorter extends AbstractInvertableViewerSorter {
        /**
         * Orders certificates by expiry date, earliest first, with the same sign mapping as the
         * issue-date sorter.
         */
        public int compare(Viewer viewer, Object e1, Object e2) {
            if (e1 instanceof SSLCertificate && e2 instanceof SSLCertificate) {
                SSLCertificate cert1 = (SSLCertificate) e1;
                SSLCertificate cert2 = (SSLCertificate) e2;
                // For example, expiries of 5000 and 2000 milliseconds give a difference of 3000,
                // so the first certificate sorts after the second.
                long diff = cert1.getExpires().getTime() - cert2.getExpires().getTime();

                if (diff < 0) {
                    return -1;
                }
                else if (diff > 0) {
                    return 1;
                }
                else
                    return 0;
            }
            // Non-certificate pairs are treated as equal, leaving their relative order to the
            // viewer.
            return 0;
        }
    }
}
