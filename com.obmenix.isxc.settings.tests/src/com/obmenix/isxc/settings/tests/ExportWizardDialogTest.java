/*
 * Opens an ExportWizardDialog without blocking around a trivial wizard. It checks that the dialog
 * becomes the wizard's container and keeps the chosen export configuration. It then presses Finish
 * and expects the shell to be gone.
 */
package com.obmenix.isxc.settings.tests;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.Wizard;
import org.junit.jupiter.api.Test;

import com.netbotz.model.export.ExportConfig;
import com.obmenix.isxc.settings.dialogs.ExportWizardDialog;

public class ExportWizardDialogTest {

    @Test
    public void holdsTheWizardItIsGivenAndItsConfigurations() {
        // performFinish returns true so pressing Finish lets the dialog close; the final
        // null-shell assertion depends on it.
        Wizard wizard = new Wizard() {
            @Override
            public boolean performFinish() {
                return true;
            }
        };
        ExportConfig config = new ExportConfig();
        ExportWizardDialog dialog = new ExportWizardDialog(Ui.shell(), wizard);
        dialog.setExportConfigs(List.of(config));
        dialog.setCurrentSelection(config);
        // Without this, open() would run the event loop until the dialog closed, and the checks
        // below could not run while it shows.
        dialog.setBlockOnOpen(false);
        dialog.open();
        assertSame(dialog, wizard.getContainer());
        assertSame(config, dialog.getCurrentSelection());
        Ui.press(dialog.getShell(), IDialogConstants.FINISH_ID);
        assertNull(dialog.getShell());
    }
}
