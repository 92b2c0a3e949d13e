/*
 * Checks the license keys page against the workbench's ILicenseService. The labels must show the
 * key's count, a no for expired and a yes under the license type header. The server ID field must
 * be refilled after a LicenseChangeEvent is sent. A file whose contents are not a signed license
 * must be refused with the invalid-signature error, and the key must still be a trial.
 */
package com.obmenix.isxc.settings.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

import com.netbotz.event.EventChannel;
import com.netbotz.xfer.events.LicenseChangeEvent;
import com.obmenix.isxc.license.LicenseKey;
import com.obmenix.isxc.settings.Messages;
import com.obmenix.isxc.settings.adaptable.ServerSettingsPropertyPageAdaptable;
import com.obmenix.isxc.settings.model.license.ILicenseService;

public class LicenseKeysPropertyPageTest {

    @Test
    public void showsTheTrialAndRefusesALicenceFile() throws IOException {
        PreferenceDialog dialog = Ui.openProperties(new ServerSettingsPropertyPageAdaptable(new HashMap<>()), "com.obmenix.isxc.settings.licensekeys");
        Control page = Ui.pageControl(dialog);
        ILicenseService service = PlatformUI.getWorkbench().getService(ILicenseService.class);
        LicenseKey key = service.getLicenseKey();
        // The checks expect each header, a colon, a newline, then its value and a newline, so they
        // depend on that joined label layout.
        String labels = Ui.labels(page);
        assertTrue(labels.contains(Messages.licenseCountColumnHeader + ":\n" + key.getCount() + '\n'), labels);
        assertTrue(labels.contains(Messages.licenseExpiredColumnHeader + ":\n" + Messages.no + '\n'), labels);
        assertTrue(labels.contains(Messages.licenseTypeHeader + ":\n" + Messages.yes + '\n'), labels);
        Text serverId = Ui.find(page, Text.class, t -> true);
        // A placeholder is written first so the assertion shows that the change event, not the
        // page's initial fill, set the server ID.
        serverId.setText("-");
        EventChannel.getInstance().send(new LicenseChangeEvent());
        Ui.pump();
        assertEquals(service.getServerId(), serverId.getText());

        File licence = File.createTempFile("licence", ".bin");
        Files.writeString(licence.toPath(), "ISXC LICENSE 1000 DEVICES");
        AtomicReference<String> shown = new AtomicReference<>();
        // The handler is registered from a 5000 ms timer rather than at once; it records the
        // message box's title and trimmed labels, then presses button 0.
        Display.getCurrent().timerExec(5000, () -> Ui.whenOpen(MessageDialog.class, error -> {
            shown.set(error.getShell().getText() + '\n' + Ui.labels(error.getShell()).trim());
            Ui.press(error.getShell(), 0);
        }));
        // The licence path is typed into the native file dialog that the Update button opens.
        Ui.typingIntoNativeDialog(licence.getAbsolutePath(),
                () -> Ui.button(page, Messages.updateLicense).notifyListeners(SWT.Selection, new Event()));
        licence.delete();
        // Expected text is the error title, a newline, then the invalid-signature message.
        assertEquals(Messages.badLicenseKeyTitle + '\n' + Messages.licenseInvalidSignature, shown.get());
        assertTrue(service.getLicenseKey().isTrial());
        dialog.close();
    }
}
