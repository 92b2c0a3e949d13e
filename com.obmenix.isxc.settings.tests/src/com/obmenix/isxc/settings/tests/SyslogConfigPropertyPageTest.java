package com.obmenix.isxc.settings.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

import com.obmenix.isxc.settings.Messages;
import com.obmenix.isxc.settings.adaptable.ServerSettingsPropertyPageAdaptable;
import com.obmenix.isxc.settings.model.syslog.ISyslogService;
import com.obmenix.varlib.model.syslog.SyslogProperties;

public class SyslogConfigPropertyPageTest {

    private static PreferenceDialog open() {
        return Ui.openProperties(new ServerSettingsPropertyPageAdaptable(new HashMap<>()), "com.obmenix.isxc.settings.syslogconfig");
    }

    @Test
    public void settingsAreSavedAndReadBack() {
        PreferenceDialog dialog = open();
        Ui.select(Ui.button(Ui.pageControl(dialog), Messages.syslogEnabledLabel), true);
        List<Text> texts = Ui.findAll(Ui.pageControl(dialog), Text.class); // host, port, postfix
        List<Combo> combos = Ui.findAll(Ui.pageControl(dialog), Combo.class); // format, facility, protocol
        texts.get(0).setText("syslog.example.com");
        texts.get(1).setText("1514");
        Ui.choose(combos.get(1), "LOCAL3");
        Ui.choose(combos.get(2), "TCP");
        Ui.findAll(Ui.pageControl(dialog), Spinner.class).get(0).setSelection(20);
        texts.get(2).setText("#end");
        Ui.press(dialog.getShell(), IDialogConstants.OK_ID);

        SyslogProperties saved = PlatformUI.getWorkbench().getService(ISyslogService.class).getSyslogConfig();
        assertEquals("true syslog.example.com:1514 LOCAL3 TCP 20000 #end", saved.isEnabled() + " " + saved.getSyslogServerHostname()
                + ':' + saved.getSyslogServerPort() + ' ' + saved.getFacility() + ' ' + saved.getProtocol() + ' '
                + saved.getSocketConnectTimeoutInMillis() + ' ' + saved.getPostfix());
        dialog = open();
        assertTrue(Ui.button(Ui.pageControl(dialog), Messages.syslogEnabledLabel).getSelection());
        assertEquals("syslog.example.com", Ui.findAll(Ui.pageControl(dialog), Text.class).get(0).getText());
        assertEquals("LOCAL3", Ui.findAll(Ui.pageControl(dialog), Combo.class).get(1).getText());
        assertEquals(20, Ui.findAll(Ui.pageControl(dialog), Spinner.class).get(0).getSelection());
        dialog.close();
    }

    @Test
    public void badHostOrPortIsRefused() {
        PreferenceDialog dialog = open();
        PreferencePage page = (PreferencePage) dialog.getSelectedPage();
        Ui.select(Ui.button(Ui.pageControl(dialog), Messages.syslogEnabledLabel), true);
        List<Text> texts = Ui.findAll(Ui.pageControl(dialog), Text.class);
        texts.get(0).setText("syslog host");
        assertEquals(Messages.syslogAddressInvalid, page.getErrorMessage());
        assertFalse(page.isValid());
        texts.get(0).setText("10.0.0.5");
        for (String port : new String[] { "162", "65536", "x" }) {
            texts.get(1).setText(port);
            assertEquals(Messages.syslogPortInvalid, page.getErrorMessage());
            assertFalse(page.isValid());
        }
        texts.get(1).setText("514");
        assertNull(page.getErrorMessage());
        assertTrue(page.isValid());
        dialog.close();
    }
}
