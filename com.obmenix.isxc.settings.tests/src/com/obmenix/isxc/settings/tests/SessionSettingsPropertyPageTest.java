/*
 * Checks the session inactivity page: the timeout spinner follows the check box, and both the box
 * state and the timeout are saved to the session service and shown again on reopening.
 */
package com.obmenix.isxc.settings.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

import com.obmenix.isxc.settings.adaptable.ServerSettingsPropertyPageAdaptable;
import com.obmenix.isxc.settings.model.session.ISessionService;

public class SessionSettingsPropertyPageTest {

    private static final String PAGE = "com.obmenix.isxc.settings.sessionsettings"; //$NON-NLS-1$

    private static PreferenceDialog open() {
        return Ui.openProperties(new ServerSettingsPropertyPageAdaptable(new HashMap<String, String>()), PAGE);
    }

    private static Button enabled(PreferenceDialog dialog) {
        // The check box is found by its CHECK style and the spinner by type alone.
        return Ui.find(Ui.pageControl(dialog), Button.class, b -> (b.getStyle() & SWT.CHECK) != 0);
    }

    private static Spinner timeout(PreferenceDialog dialog) {
        return Ui.find(Ui.pageControl(dialog), Spinner.class, s -> true);
    }

    @Test
    public void timeoutIsSavedAndReadBack() {
        PreferenceDialog dialog = open();
        Ui.select(enabled(dialog), true);
        timeout(dialog).setSelection(45);
        // Clearing the box after setting 45 disables the spinner, yet the 45 is still saved with
        // inactivity turned off.
        Ui.select(enabled(dialog), false);
        assertFalse(timeout(dialog).isEnabled());
        Ui.press(dialog.getShell(), IDialogConstants.OK_ID);

        ISessionService service = PlatformUI.getWorkbench().getService(ISessionService.class);
        assertFalse(service.getSessionSettings().isSessionInactivityActive());
        assertEquals(45, service.getSessionSettings().getSessionInactivityTimeoutInterval());

        dialog = open();
        // Reopening shows the box cleared and 45 kept; checking it again enables the spinner and
        // turns inactivity on once OK is pressed.
        assertFalse(enabled(dialog).getSelection());
        assertEquals(45, timeout(dialog).getSelection());
        Ui.select(enabled(dialog), true);
        assertTrue(timeout(dialog).isEnabled());
        Ui.press(dialog.getShell(), IDialogConstants.OK_ID);
        assertTrue(service.getSessionSettings().isSessionInactivityActive());
    }
}
