/*
 * Opens each Client Settings property page on a fresh ClientSettingsPropertyPageAdapatable, sets
 * its widgets, presses OK and checks what was stored in the workbench preference store, in
 * LaunchBrowserHelper or in config.ini. Invalid input is checked in two ways: either the page
 * shows an error and OK is disabled, or pressing OK leaves the dialog open. Most tests reopen the
 * page to see the stored value loaded back, and the element's reboot flag tells whether a change
 * asks for a restart.
 */
package com.obmenix.isxc.settings.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReference;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

import com.obmenix.isxc.settings.Messages;
import com.obmenix.isxc.settings.adaptable.ClientSettingsPropertyPageAdapatable;
import com.obmenix.isxc.widgetutils.LocaleStrings;
import com.obmenix.isxc.widgetutils.browser.LaunchBrowserHelper;
import com.obmenix.isxc.widgetutils.browser.LaunchBrowserHelper.BrowserType;

/** The five Client Settings pages, each in the property dialog on a new element. */
public class ClientSettingsPropertyPagesTest {

    /**
     * Replaced by every open, so getRebootFlag reflects only the dialog opened last.
     */
    private ClientSettingsPropertyPageAdapatable element;

    /**
     * The page id is the given suffix after the settings plugin prefix.
     */
    private PreferenceDialog open(String page) {
        element = new ClientSettingsPropertyPageAdapatable();
        return Ui.openProperties(element, "com.obmenix.isxc.settings." + page); //$NON-NLS-1$
    }

    /**
     * Pages save to the workbench store, so keys read here are the stored results.
     */
    private static IPreferenceStore prefs() {
        return PlatformUI.getPreferenceStore();
    }

    private static Text text(PreferenceDialog dialog) {
        return Ui.find(Ui.pageControl(dialog), Text.class, t -> true);
    }

    private static Button button(PreferenceDialog dialog, String label) {
        return Ui.find(Ui.pageControl(dialog), Button.class, b -> label.equals(b.getText()));
    }

    /**
     * Null when the page has no error.
     */
    private static String error(PreferenceDialog dialog) {
        return ((PreferencePage) dialog.getSelectedPage()).getErrorMessage();
    }

    /**
     * Found by the OK id JFace stores as button data.
     */
    private static boolean okEnabled(PreferenceDialog dialog) {
        return Ui.find(dialog.getShell(), Button.class, b -> Integer.valueOf(IDialogConstants.OK_ID).equals(b.getData())).isEnabled();
    }

    private static void ok(PreferenceDialog dialog) {
        Ui.press(dialog.getShell(), IDialogConstants.OK_ID);
    }

    /**
     * A temp file with the given content and its executable flag set as asked; tests point pages
     * at its path.
     */
    private static File file(String content, boolean executable) throws Exception {
        File file = File.createTempFile("client", ".sh"); //$NON-NLS-1$ //$NON-NLS-2$
        Files.writeString(file.toPath(), content);
        file.setExecutable(executable);
        return file;
    }

    /**
     * A non-executable path is refused on OK with the dialog left open. An executable path clears
     * the error at once, is stored under ISXC_ADVANCED_VIEW_PATH, and shows again on reopening.
     */
    @Test
    public void advancedViewPathMustBeAnExecutable() throws Exception {
        File program = file("#!/bin/sh\n", true); //$NON-NLS-1$
        PreferenceDialog dialog = open("advancedviewsettings"); //$NON-NLS-1$
        text(dialog).setText(file("", false).getPath()); //$NON-NLS-1$
        ok(dialog);
        // The shell still exists, so OK did not close the dialog.
        assertFalse(dialog.getShell().isDisposed());
        assertEquals(Messages.invalidAvPath, error(dialog));
        text(dialog).setText(program.getPath());
        // The error clears as the text changes, before OK.
        assertNull(error(dialog));
        ok(dialog);
        assertEquals(program.getPath(), prefs().getString("ISXC_ADVANCED_VIEW_PATH")); //$NON-NLS-1$
        dialog = open("advancedviewsettings"); //$NON-NLS-1$
        assertEquals(program.getPath(), text(dialog).getText());
        dialog.close();
    }

    /**
     * Choosing a custom sound requires a path. Once one is given, the three sound preferences are
     * saved and the choice shows again on reopening.
     */
    @Test
    public void eventSoundIsACustomFileThatMustBeNamed() throws Exception {
        File sound = File.createTempFile("sound", ".wav"); //$NON-NLS-1$ //$NON-NLS-2$
        // 800 frames at 8000 Hz, 8-bit mono, so 0.1 seconds, written as a WAV file for the test
        // button to play.
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[800]), new AudioFormat(8000, 8, 1, true, false), 800),
                AudioFileFormat.Type.WAVE, sound);
        PreferenceDialog dialog = open("audiosettings"); //$NON-NLS-1$
        Ui.select(button(dialog, Messages.playAudioButtonText), true);
        // Radio buttons are set in pairs, the old choice off and the new one on.
        Ui.select(button(dialog, Messages.playAudioFile), false);
        Ui.select(button(dialog, Messages.customAudioFile), true);
        text(dialog).setText(""); //$NON-NLS-1$
        // An empty path shows noBrowserPathSpecifiedError on this page too, and OK is disabled.
        assertEquals(Messages.noBrowserPathSpecifiedError, error(dialog));
        assertFalse(okEnabled(dialog));
        text(dialog).setText(sound.getPath());
        Ui.select(button(dialog, Messages.testAudioButton), true);
        ok(dialog);
        assertTrue(prefs().getBoolean("ServerEventHandler_Play_Audio")); //$NON-NLS-1$
        assertTrue(prefs().getBoolean("ServerEventHandler_Play_Custom_Audio")); //$NON-NLS-1$
        assertEquals(sound.getPath(), prefs().getString("ServerEventHandler_Custom_Audio_File")); //$NON-NLS-1$
        dialog = open("audiosettings"); //$NON-NLS-1$
        assertTrue(button(dialog, Messages.customAudioFile).getSelection());
        assertEquals(sound.getPath(), text(dialog).getText());
        dialog.close();
    }

    /**
     * With the alternate browser chosen, the test button runs the script with the default URL. The
     * choices are stored in LaunchBrowserHelper and survive an unchanged OK.
     */
    @Test
    public void alternateBrowserIsLaunchedWithTheServerUrlAndKept() throws Exception {
        File out = File.createTempFile("browser", ".out"); //$NON-NLS-1$ //$NON-NLS-2$
        // The script writes its first argument to the out file, which the test reads back.
        File browser = file("#!/bin/sh\necho \"$1\" > " + out.getPath() + "\n", true); //$NON-NLS-1$ //$NON-NLS-2$
        PreferenceDialog dialog = open("browsersettings"); //$NON-NLS-1$
        Ui.select(button(dialog, Messages.useDefaultBrowserText), false);
        Ui.select(button(dialog, Messages.useAlternateBrowserText), true);
        text(dialog).setText(""); //$NON-NLS-1$
        assertEquals(Messages.noBrowserPathSpecifiedError, error(dialog));
        assertFalse(okEnabled(dialog));
        text(dialog).setText(browser.getPath());
        Ui.select(button(dialog, Messages.useInternalBrowserText), false);
        Ui.select(button(dialog, Messages.test), true);
        // Waits up to 50 times 100 ms, 5 seconds, for the script to write; the read below fails if
        // nothing arrived.
        for (int i = 0; i < 50 && out.length() == 0; i++) {
            Thread.sleep(100);
        }
        assertEquals(LaunchBrowserHelper.getDefaultUrl() + "\n", Files.readString(out.toPath())); //$NON-NLS-1$
        ok(dialog);
        assertEquals(BrowserType.ALTERNATE, LaunchBrowserHelper.getBrowserType());
        assertEquals(browser.getPath(), LaunchBrowserHelper.getBrowserPath());
        assertFalse(LaunchBrowserHelper.isDeviceLaunchUseInternal());
        dialog = open("browsersettings"); //$NON-NLS-1$
        assertTrue(button(dialog, Messages.useAlternateBrowserText).getSelection());
        ok(dialog); // unchanged: the stored choices stay
        // The internal-browser choice stays off after OK on the reopened page.
        assertFalse(LaunchBrowserHelper.isDeviceLaunchUseInternal());
    }

    /**
     * A non-numeric limit or a zero limit raises an error dialog and keeps the property dialog
     * open. A new limit and the highlight check box are stored and set the reboot flag, while an
     * unchanged OK on a new element leaves its flag false.
     */
    @Test
    public void deviceLimitMustBePositiveAndAChangeAsksForARestart() {
        PreferenceDialog dialog = open("devicesview"); //$NON-NLS-1$
        for (String bad : new String[] { "many", "0" }) { //$NON-NLS-1$ //$NON-NLS-2$
            // A new reference and handler for each value, so each pass checks its own dialog.
            AtomicReference<String> shown = new AtomicReference<>();
            Ui.whenOpen(MessageDialog.class, d -> {
                shown.set(d.getShell().getText());
                d.close();
            });
            text(dialog).setText(bad);
            ok(dialog);
            assertEquals(Messages.deviceLimitErrorTitle, shown.get());
            assertFalse(dialog.getShell().isDisposed());
        }
        // Picks 300 when 250 is stored and 250 otherwise, so the entered value always differs from
        // the stored one.
        int limit = prefs().getInt("ISXC_CLIENT_DEVICE_VIEW_LIMIT") == 250 ? 300 : 250; //$NON-NLS-1$
        text(dialog).setText(Integer.toString(limit));
        // The page's first check box, stored under the highlight priority alarms key.
        Ui.select(Ui.find(Ui.pageControl(dialog), Button.class, b -> (b.getStyle() & SWT.CHECK) != 0), true);
        ok(dialog);
        assertEquals(limit, prefs().getInt("ISXC_CLIENT_DEVICE_VIEW_LIMIT")); //$NON-NLS-1$
        assertTrue(prefs().getBoolean("ISXC_CLIENT_BASE_DEVICE_TABLE_COLUMN_LABEL_PROVIDER_HIGHLIGHT_PRIORITY_ALARMS")); //$NON-NLS-1$
        assertTrue(element.getRebootFlag());
        dialog = open("devicesview"); //$NON-NLS-1$
        assertEquals(Integer.toString(limit), text(dialog).getText());
        ok(dialog);
        // The reopened page has a new element and an unchanged limit, so its flag is false.
        assertFalse(element.getRebootFlag());
    }

    /**
     * An unchanged language sets no reboot flag. A change is written as osgi.nl in config.ini
     * under the instance location and sets the flag.
     */
    @Test
    public void languageIsWrittenToConfigIniAndAsksForARestart() throws Exception {
        PreferenceDialog dialog = open("localesettings"); //$NON-NLS-1$
        ok(dialog); // no change: no restart
        assertFalse(element.getRebootFlag());
        dialog = open("localesettings"); //$NON-NLS-1$
        Combo combo = Ui.find(Ui.pageControl(dialog), Combo.class, c -> true);
        assertEquals(Messages.languageOSSpecified, combo.getItem(0));
        // Item 0 is the OS-specified choice; taking item 2 when item 1 is selected and item 1
        // otherwise always changes the selection.
        combo.select(combo.getSelectionIndex() == 1 ? 2 : 1);
        // Combo.select sends no event, so the page is notified explicitly.
        combo.notifyListeners(SWT.Selection, new Event());
        String language = combo.getText();
        ok(dialog);
        assertTrue(element.getRebootFlag());
        Properties config = new Properties();
        try (FileInputStream in = new FileInputStream(Platform.getInstanceLocation().getURL().getPath() + "configuration/config.ini")) { //$NON-NLS-1$
            config.load(in);
        }
        // LANG_MAP turns the stored osgi.nl value back into the name the combo showed.
        assertEquals(language, LocaleStrings.LANG_MAP.get(config.getProperty("osgi.nl"))); //$NON-NLS-1$
        dialog = open("localesettings"); //$NON-NLS-1$
        assertEquals(language, Ui.find(Ui.pageControl(dialog), Combo.class, c -> true).getText());
        dialog.close();
    }
}
