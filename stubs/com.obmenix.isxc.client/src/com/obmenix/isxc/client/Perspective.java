/*
 * Stand-in for the ISX Central client shell: an empty perspective (the
 * client's own views are not rebuilt).
 */
package com.obmenix.isxc.client;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class Perspective implements IPerspectiveFactory {

    @Override
    public void createInitialLayout(IPageLayout layout) {
        layout.setEditorAreaVisible(false);
    }
}
