/*
 * Extends the standard wizard dialog with two values that callers can set and read: a list of
 * export configurations and a currently selected configuration. The dialog only stores these
 * values and never reads them itself. When the content area is built, the dialog attaches a fixed
 * help context ID to it and turns on its help button, then lets the superclass build the wizard
 * page area.
 */
package com.obmenix.isxc.settings.dialogs;

import com.netbotz.model.export.ExportConfig;

import java.util.List;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.help.IWorkbenchHelpSystem;

public class ExportWizardDialog extends WizardDialog
{
    /**
     * Null until setExportConfigs is called. The setter keeps the list reference that the caller
     * passes in.
     */
    private List<ExportConfig> exportConfigs;
    private ExportConfig       currentSelection;

    public ExportWizardDialog(Shell parentShell, IWizard newWizard)
    {
        super(parentShell, newWizard);
    }

    public List<ExportConfig> getExportConfigs()
    {
        return exportConfigs;
    }

    public void setExportConfigs(List<ExportConfig> exportConfigs)
    {
        this.exportConfigs = exportConfigs;
    }

    public ExportConfig getCurrentSelection()
    {
        return currentSelection;
    }

    /**
     * The help context is attached to the parent composite before the wizard area is built, so the
     * help button has a topic for the whole dialog.
     */
    @Override
    protected Control createDialogArea(Composite parent)
    {
        IWorkbenchHelpSystem helpSystem = PlatformUI.getWorkbench().getHelpSystem();
        helpSystem.setHelp(parent, "com.obmenix.isxc.settings.ExportAdministrationPropertyPageContextId");
        this.setHelpAvailable( true );

        return super.createDialogArea(parent);
    }

    public void setCurrentSelection(ExportConfig currentSelection)
    {
        this.currentSelection = currentSelection;
    }
}
