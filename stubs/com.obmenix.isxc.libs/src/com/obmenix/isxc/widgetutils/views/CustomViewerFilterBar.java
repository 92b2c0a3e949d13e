/*
 * Stand-in for the client widget library's CustomViewerFilterBar.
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

/**
 * A filter field above a viewer, and a count of the rows shown ("{0} of {1} ... shown").
 */
public class CustomViewerFilterBar extends Composite {

    private final Text filterText;
    private final Label countLabel;
    private ICountableContentProvider contentProvider;
    private ColumnViewerFilter filter;
    private StructuredViewer viewer;
    private String labelFormat = "{0} / {1}"; //$NON-NLS-1$

    public CustomViewerFilterBar(Composite parent, int style) {
        super(parent, style);
        setLayout(new GridLayout(2, false));
        filterText = new Text(this, SWT.BORDER | SWT.SEARCH | SWT.ICON_SEARCH);
        filterText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        countLabel = new Label(this, SWT.NONE);
        countLabel.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
        filterText.addModifyListener(e -> applyFilter());
    }

    public void setContentProvider(ICountableContentProvider contentProvider) {
        this.contentProvider = contentProvider;
        contentProvider.addChangeListener(() -> {
            if (!isDisposed()) {
                getDisplay().asyncExec(this::updateCount);
            }
        });
    }

    public void setLabelFormat(String labelFormat) {
        this.labelFormat = labelFormat;
        updateCount();
    }

    public void setFilter(ColumnViewerFilter filter) {
        this.filter = filter;
    }

    public void setViewer(StructuredViewer viewer) {
        this.viewer = viewer;
        updateCount();
    }

    private void applyFilter() {
        if (filter == null || contentProvider == null || viewer == null) {
            return;
        }
        filter.setText(filterText.getText());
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
        int total = viewer.getInput() instanceof Collection ? ((Collection<?>) viewer.getInput()).size() : shown;
        countLabel.setText(MessageFormat.format(labelFormat, shown, total));
        layout();
    }
}
