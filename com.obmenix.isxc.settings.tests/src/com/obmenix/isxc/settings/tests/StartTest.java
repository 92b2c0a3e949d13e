/*
 * Checks that the plug-in's Server Settings item in the client's main menu opens the server
 * administration properties dialog over a server settings adaptable. Closing it with OK must ask
 * about rebooting the client once the reboot flag was raised. The dialog and question steps are
 * registered before the menu item is selected, because both open from that selection.
 */
package com.obmenix.isxc.settings.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PropertyPage;
import org.junit.jupiter.api.Test;

import com.obmenix.isxc.settings.Messages;
import com.obmenix.isxc.settings.adaptable.ServerSettingsPropertyPageAdaptable;
import com.obmenix.isxc.settings.adaptable.SettingsPropertyPageAdaptable;

/** The plug-in's start: its items in the client's main menu. */
public class StartTest {

    /**
     * Searches every top-level menu of the shell's menu bar for an item whose text, with &
     * mnemonic markers removed, equals the given text, and fails with an AssertionError when none
     * matches. Sending Show first lets menus that fill themselves when shown add their items
     * before they are read.
     */
    private static MenuItem menuItem(String text) {
        for (MenuItem top : Ui.shell().getMenuBar().getItems()) {
            Menu menu = top.getMenu();
            if (menu != null) {
                menu.notifyListeners(SWT.Show, new Event());
                for (MenuItem item : menu.getItems()) {
                    if (item.getText().replace("&", "").equals(text)) { //$NON-NLS-1$ //$NON-NLS-2$
                        return item;
                    }
                }
            }
        }
        throw new AssertionError("no menu item " + text); //$NON-NLS-1$
    }

    @Test
    public void serverSettingsItemOpensTheDialogAndAsksToRebootWhenAPageRaisedTheFlag() {
        AtomicReference<Object> element = new AtomicReference<>();
        AtomicReference<String> question = new AtomicReference<>();
        AtomicReference<String> title = new AtomicReference<>();
        Ui.whenOpen(PreferenceDialog.class, dialog -> {
            title.set(dialog.getShell().getText());
            SettingsPropertyPageAdaptable adaptable = (SettingsPropertyPageAdaptable) ((PropertyPage) dialog.getSelectedPage()).getElement();
            element.set(adaptable);
            // The flag is raised and then cleared, yet the question must still come on OK.
            adaptable.setRebootFlag(true);
            adaptable.setRebootFlag(false);
            Ui.whenOpen(MessageDialog.class, asked -> {
                question.set(asked.getShell().getText());
                Ui.press(asked.getShell(), 1); // openQuestion: Yes is button 0, No is button 1
            });
            Ui.press(dialog.getShell(), IDialogConstants.OK_ID);
        });

        menuItem(Messages.serverSettingsMenuItem).notifyListeners(SWT.Selection, new Event());

        assertTrue(element.get() instanceof ServerSettingsPropertyPageAdaptable);
        assertEquals("Server Administration Settings", title.get()); //$NON-NLS-1$
        assertEquals(Messages.rebootClientTitle, question.get());
        // Answering No leaves the workbench running.
        assertTrue(PlatformUI.isWorkbenchRunning());
    }
}
