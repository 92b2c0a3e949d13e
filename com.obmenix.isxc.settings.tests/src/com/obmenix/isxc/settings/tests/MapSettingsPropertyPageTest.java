package com.obmenix.isxc.settings.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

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
    public void modeIsSavedAndAChangeAsksForARestart() {
        ServerSettingsPropertyPageAdaptable element = new ServerSettingsPropertyPageAdaptable(new HashMap<String, String>());
        PreferenceDialog dialog = Ui.openProperties(element, "com.obmenix.isxc.settings.mapsettings"); //$NON-NLS-1$
        Ui.select(Ui.button(Ui.pageControl(dialog), Messages.mapSettingsDefaultLabel), false);
        Ui.select(Ui.button(Ui.pageControl(dialog), Messages.mapSettingsDisabledLabel), true);
        Ui.press(dialog.getShell(), IDialogConstants.OK_ID);
        assertEquals(MapViewMode.DISABLED, PlatformUI.getWorkbench().getService(IMapService.class).getMapMode());
        assertTrue(element.getRebootFlag());

        element = new ServerSettingsPropertyPageAdaptable(new HashMap<String, String>());
        dialog = Ui.openProperties(element, "com.obmenix.isxc.settings.mapsettings"); //$NON-NLS-1$
        assertTrue(Ui.button(Ui.pageControl(dialog), Messages.mapSettingsDisabledLabel).getSelection());
        assertFalse(Ui.button(Ui.pageControl(dialog), Messages.mapSettingsDefaultLabel).getSelection());
        Ui.press(dialog.getShell(), IDialogConstants.OK_ID);
        assertFalse(element.getRebootFlag());
    }
}
