/*
 * Stand-in for the ISX Central client shell: its window and its main menu bar,
 * whose System menu takes the items that the client's plug-ins contribute.
 */
package com.obmenix.isxc.client;

import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

public class ClientWorkbenchAdvisor extends WorkbenchAdvisor {

    @Override
    public String getInitialWindowPerspectiveId() {
        return "com.obmenix.isxc.client.perspective"; //$NON-NLS-1$
    }

    @Override
    public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
        return new WorkbenchWindowAdvisor(configurer) {

            @Override
            public void preWindowOpen() {
                configurer.setInitialSize(new Point(1024, 700));
                configurer.setTitle("ISX Central"); //$NON-NLS-1$
            }

            @Override
            public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer actionBarConfigurer) {
                return new ActionBarAdvisor(actionBarConfigurer) {

                    @Override
                    protected void fillMenuBar(IMenuManager menuBar) {
                        MenuManager system = new MenuManager("&System", "system"); //$NON-NLS-1$ //$NON-NLS-2$
                        system.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
                        menuBar.add(system);
                    }
                };
            }
        };
    }
}
