/*
 * Asks the user, in a modal dialog, whether overlapping networks are allowed, using a read-only
 * drop-down with two entries. The constructor's value sets the initial selection. okPressed reads
 * the combo back into the stored flag before the dialog closes, and allowOverlappingNetworks
 * returns that flag afterward. Help is turned off for this dialog.
 */
package com.obmenix.isxc.settings.dialogs;

import com.obmenix.isxc.settings.Messages;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class OverlappingNetworkDialog extends TitleAreaDialog
{
    private Combo   overlapCombo;

    private boolean allowOverlappingNetworks;

    public OverlappingNetworkDialog(Shell parentShell, boolean allowOverlap)
    {
        super(parentShell);
        // Adds application modality to the parent shell's existing style bits.
        setShellStyle(parentShell.getStyle() | SWT.APPLICATION_MODAL);
        allowOverlappingNetworks = allowOverlap;
    }

    @Override
    protected void configureShell(Shell newShell)
    {
        super.configureShell(newShell);
        newShell.setText(Messages.overlapDlgTitle);
    }

    @Override
    protected Point getInitialSize()
    {
        // Fixed starting size of 450 x 200 pixels.
        return new Point(450, 200);
    }

    protected Control createDialogArea(Composite parent)
    {
        // Set the title information
        setTitle(Messages.overlapDlgTitle);
        setMessage(Messages.overlapDlgMessage);

        // create the composite
        parent.setLayout(new GridLayout());
        // Centers the label-and-combo block within the dialog area instead of stretching it to
        // fill the space.
        GridData compData = new GridData(GridData.CENTER,GridData.CENTER,true,true);

        Composite comp = new Composite(parent, SWT.NONE);
        comp.setLayoutData(compData);
        GridLayout layout = new GridLayout();
        layout.numColumns = 2;
        comp.setLayout(layout);

        // create the overlapping parameter selection and label
        Label overlapLabel = new Label(comp, SWT.NONE);
        overlapLabel.setLayoutData(new GridData());
        overlapLabel.setText(Messages.overlapControlTitle + ":");
        // READ_ONLY limits the text to one of the two added labels, which okPressed relies on when
        // it compares that text.
        overlapCombo = new Combo(comp, SWT.DROP_DOWN | SWT.READ_ONLY);
        overlapCombo.setLayoutData(new GridData());
        overlapCombo.setLayout(new GridLayout());
        overlapCombo.add(Messages.enabled);
        overlapCombo.add(Messages.disabled);

        // Set the initial combo value
        overlapCombo.select(allowOverlappingNetworks ? 1 : 0);
        // Return the completed composite so it can be displayed
        return comp;
    }

    /**
     * Returns the constructor's value until OK is pressed. After a cancel, it still holds that
     * value.
     */
    public boolean allowOverlappingNetworks()
    {
        return allowOverlappingNetworks;
    }

    @Override
    public boolean isHelpAvailable()
    {
        // Always false, so the dialog shows no help button.
        return false;
    }

    @Override
    protected void okPressed()
    {
        // Skips reading when the combo was never created or is already disposed, which leaves the
        // stored flag unchanged.
        if ((overlapCombo != null) && (!overlapCombo.isDisposed()))
        {
            // The result comes from comparing the displayed text with one label string, so the two
            // localized labels must differ for the selection to be told apart.
            allowOverlappingNetworks = Messages.disabled.equals(overlapCombo.getText()) ? true : false;
        }
        super.okPressed();
    }

}
