/*
 * Stand-in for the client widget library's CustomViewerFilterBar: a filter
 * field above a viewer, with the count of the elements shown.
 */
package com.obmenix.isxc.widgetutils.views;

import java.text.MessageFormat;
import java.util.Collection;

import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;

public class CustomViewerFilterBar extends Composite {

    private final Text filterText;
    private final Label countLabel;
    private ICountableContentProvider contentProvider;
    private ColumnViewerFilter filter;
    private StructuredViewer viewer;
    private String labelFormat = "{0} / {1}"; //$NON-NLS-1$

    public CustomViewerFilterBar(Composite parent, int style) {
        super(parent, style);
        GridLayout layout = new GridLayout(2, false);
        layout.marginWidth = 0;
        setLayout(layout);
        filterText = new Text(this, SWT.SEARCH | SWT.ICON_SEARCH | SWT.ICON_CANCEL | SWT.BORDER);
        filterText.setMessage("Filter"); //$NON-NLS-1$
        filterText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        filterText.addModifyListener(e -> applyFilter());
        countLabel = new Label(this, SWT.RIGHT);
        countLabel.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
    }

    public void setContentProvider(ICountableContentProvider contentProvider) {
        this.contentProvider = contentProvider;
        contentProvider.addChangeListener(() -> {
            if (!isDisposed()) {
                getDisplay().asyncExec(this::updateCount);
            }
        });
    }

    /** The count text: {0} is the number of elements shown, {1} of all. */
    public void setLabelFormat(String labelFormat) {
        this.labelFormat = labelFormat;
        updateCount();
    }

    public void setFilter(ColumnViewerFilter filter) {
        this.filter = filter;
    }

    public void setViewer(StructuredViewer viewer) {
        this.viewer = viewer;
        viewer.getControl().addListener(SWT.Paint, e -> updateCount());
        updateCount();
    }

    private void applyFilter() {
        if (filter == null || contentProvider == null || viewer == null) {
            return;
        }
        filter.setPattern(filterText.getText());
        contentProvider.setTextFilter(filter);
        viewer.refresh();
        updateCount();
    }

    private void updateCount() {
        if (isDisposed() || viewer == null || viewer.getControl().isDisposed()) {
            return;
        }
        Control control = viewer.getControl();
        int shown = control instanceof Table ? ((Table) control).getItemCount()
                : control instanceof Tree ? ((Tree) control).getItemCount() : 0;
        Object input = viewer.getInput();
        int total = input instanceof Collection ? ((Collection<?>) input).size() : shown;
        String text = MessageFormat.format(labelFormat, shown, total);
        if (!text.equals(countLabel.getText())) {
            countLabel.setText(text);
            layout();
        }
    }
}
