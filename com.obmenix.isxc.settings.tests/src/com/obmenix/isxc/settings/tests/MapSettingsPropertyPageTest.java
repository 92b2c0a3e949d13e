/*
 * Opens the map settings page twice, each time switching the radio choice from Default to Disabled
 * and pressing OK. Both runs must leave the map mode DISABLED in the IMapService. Only the first
 * run, where the mode actually changes, may raise the element's reboot flag.
 */
package com.obmenix.isxc.settings.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

import com.netbotz.model.map.MapViewMode;
import com.obmenix.isxc.maps.model.IMapService;
import com.obmenix.isxc.settings.Messages;
import com.obmenix.isxc.settings.adaptable.ServerSettingsPropertyPageAdaptable;

public class MapSettingsPropertyPageTest {

    @Test
    public void modeIsSavedAndOnlyAChangeRaisesTheRebootFlag() {
        for (boolean changed : new boolean[] { true, false }) {
            // A fresh element per run, so the flag raised in the first run cannot carry into the
            // second.
            ServerSettingsPropertyPageAdaptable element = new ServerSettingsPropertyPageAdaptable(new HashMap<>());
            PreferenceDialog dialog = Ui.openProperties(element, "com.obmenix.isxc.settings.mapsettings");
            // Both radio buttons are set by hand, one off and one on.
            Ui.select(Ui.button(Ui.pageControl(dialog), Messages.mapSettingsDefaultLabel), false);
            Ui.select(Ui.button(Ui.pageControl(dialog), Messages.mapSettingsDisabledLabel), true);
            Ui.press(dialog.getShell(), IDialogConstants.OK_ID);
            assertEquals(MapViewMode.DISABLED, PlatformUI.getWorkbench().getService(IMapService.class).getMapMode());
            assertEquals(changed, element.getRebootFlag());
        }
    }
}
