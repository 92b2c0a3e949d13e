/*
 * Adds four menu actions that each open the workbench property dialog on a new settings element,
 * built by a supplier on every run. The Server, SNMP and NetBotz items share one supplier of
 * server elements and differ only in which pages the dialog shows. The client item builds a client
 * element instead. After the modal dialog closes, the action reads the element's reboot flag and
 * restarts the workbench if the user agrees.
 */
package com.obmenix.isxc.settings;

import java.util.HashMap;
import java.util.function.Supplier;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.menus.ExtensionContributionFactory;
import org.eclipse.ui.menus.IContributionRoot;
import org.eclipse.ui.services.IServiceLocator;

import com.obmenix.isxc.settings.adaptable.ClientSettingsPropertyPageAdapatable;
import com.obmenix.isxc.settings.adaptable.ServerSettingsPropertyPageAdaptable;
import com.obmenix.isxc.settings.adaptable.SettingsPropertyPageAdaptable;

/**
 * The settings menu items of the client's main menu: each opens the property
 * dialog on a new adaptable, and offers to restart the client when a page
 * raised the reboot flag.
 */
public class SettingsMenuContribution extends ExtensionContributionFactory {

    /**
     * The SNMP item limits the dialog to these pages and opens it on the first one.
     */
    static final String[] SNMP_PAGE_IDS = {
        "com.obmenix.isxc.settings.globalsnmpsettings", //$NON-NLS-1$
        "com.obmenix.isxc.settings.devicescanners", //$NON-NLS-1$
        "com.obmenix.isxc.settings.ddfUpdate", //$NON-NLS-1$
        "com.obmenix.isxc.settings.supplementalOids" }; //$NON-NLS-1$

    /**
     * Same role for the NetBotz item: only these pages are shown, starting with the first.
     */
    static final String[] NETBOTZ_PAGE_IDS = {
        "com.obmenix.isxc.settings.netbotzcredentials", //$NON-NLS-1$
        "com.obmenix.isxc.settings.netbotzpolling", //$NON-NLS-1$
        "com.obmenix.isxc.settings.netbotzrestcamerasecurity" }; //$NON-NLS-1$

    @Override
    public void createContributionItems(IServiceLocator serviceLocator, IContributionRoot additions) {
        // Each get() builds a new element with an empty parameter map, so no reboot flag carries
        // over from an earlier opening.
        Supplier<SettingsPropertyPageAdaptable> server = () -> new ServerSettingsPropertyPageAdaptable(new HashMap<String, String>());
        // A null visibility expression leaves the item always visible. A null page list shows
        // every page registered for the element's class.
        additions.addContributionItem(new ActionContributionItem(
                new OpenSettingsAction(Messages.serverSettingsMenuItem, server, null)), null);
        additions.addContributionItem(new ActionContributionItem(
                new OpenSettingsAction(Messages.clientSettingsMenuItem, ClientSettingsPropertyPageAdapatable::new, null)), null);
        additions.addContributionItem(new ActionContributionItem(
                new OpenSettingsAction(Messages.snmpSettingsMenuItem, server, SNMP_PAGE_IDS)), null);
        additions.addContributionItem(new ActionContributionItem(
                new OpenSettingsAction(Messages.netbotzSettingsMenuItem, server, NETBOTZ_PAGE_IDS)), null);
    }

    private static class OpenSettingsAction extends Action {

        private final Supplier<SettingsPropertyPageAdaptable> elements;
        private final String[] pageIds;

        OpenSettingsAction(String text, Supplier<SettingsPropertyPageAdaptable> elements, String[] pageIds) {
            super(text);
            this.elements = elements;
            this.pageIds = pageIds;
        }

        @Override
        public void run() {
            Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
            SettingsPropertyPageAdaptable element = elements.get();
            // With pageIds null, no page is preselected and none is filtered out. Otherwise the
            // first id is selected and the array bounds the pages shown.
            PreferenceDialog dialog = PreferencesUtil.createPropertyDialogOn(shell, element,
                    pageIds == null ? null : pageIds[0], pageIds, null);
            if (dialog == null) {
                return;
            }
            // Drops the menu ellipsis for the window title, so "Server Settings..." becomes
            // "Server Settings".
            dialog.getShell().setText(getText().replace("...", "")); //$NON-NLS-1$ //$NON-NLS-2$
            dialog.open();
            // open() blocks until the dialog closes, so the flag read here holds whatever the
            // pages set while it was open. The question is asked only when the flag is raised.
            if (element.getRebootFlag()
                    && MessageDialog.openQuestion(shell, Messages.rebootClientTitle, Messages.rebootClientMessage)) {
                PlatformUI.getWorkbench().restart();
            }
        }
    }
}
