/*
 * Stand-in for the client device plug-in's handler of the command
 * com.obmenix.isxc.device.settings.openUpdateBotPostsCommand: the client
 * would open its dialog that points the NetBotz appliances' posts at the
 * server's new address; here it tells the user which address that is.
 */
package com.obmenix.isxc.client;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.PlatformUI;

public class UpdateBotPostsHandler extends AbstractHandler {

    @Override
    public Object execute(ExecutionEvent event) {
        MessageDialog.openInformation(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
                "Update NetBotz Appliances", //$NON-NLS-1$
                "The NetBotz appliances will post to " + event.getParameter("IP_ADDRESS_PARAM") //$NON-NLS-1$ //$NON-NLS-2$
                        + " (" + event.getParameter("HOSTNAME_PARAM") + ")."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        return null;
    }
}
