/*
 * Sets the appliance polling rates through the spinners of the polling preferences page, and
 * checks what the device settings service reports. set takes index/value pairs over the page's
 * spinners, in the order listed in its comment, and fires Modify after each value. root takes the
 * first entry of a service list. The tests cover saving and reading back, stopping and starting
 * collection, and the error for a zero rate.
 */
package com.obmenix.isxc.settings.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

import com.netbotz.job.JobState;
import com.obmenix.isxc.settings.Messages;
import com.obmenix.isxc.settings.model.device.IDeviceSettingsService;

public class NetBotzPollingPropertyPageTest {

    private final IDeviceSettingsService service = PlatformUI.getWorkbench().getService(IDeviceSettingsService.class);

    /** Collection hour, minute; monitoring hour, minute; REST camera (hidden) hour, minute. */
    private static List<Spinner> set(PreferenceDialog dialog, int... indexAndValue) {
        List<Spinner> spinners = Ui.findAll(Ui.pageControl(dialog), Spinner.class);
        // Values are read in pairs, so an odd count throws ArrayIndexOutOfBoundsException on the
        // last index.
        for (int i = 0; i < indexAndValue.length; i += 2) {
            spinners.get(indexAndValue[i]).setSelection(indexAndValue[i + 1]);
            // The Modify event is fired by hand after each value so that the page's listeners run,
            // as they would when a user types.
            spinners.get(indexAndValue[i]).notifyListeners(SWT.Modify, new Event());
        }
        return spinners;
    }

    /** The root group's entry: the stand-in keeps it first. */
    private static <E> E root(Iterable<E> entries) {
        // Throws NoSuchElementException if the list is empty.
        return entries.iterator().next();
    }

    @Test
    public void ratesAreSavedAndReadBack() {
        PreferenceDialog dialog = Ui.openServer("netbotzpolling");
        set(dialog, 0, 1, 1, 30, 3, 7, 5, 10);
        // The values set above are collection 1 h 30 min, monitoring minute 7 with its hour
        // unchanged, and camera minute 10.
        Ui.press(dialog.getShell(), IDialogConstants.OK_ID);
        // 1 h 30 min reads back as 90, and a camera rate of 10 min as 600. These are the units the
        // service reports: minutes for intervals and seconds for the camera rate.
        assertEquals(90, root(service.getDataCollectionEntries()).getInterval());
        assertEquals(7, root(service.getMonitorEntries()).getInterval());
        assertEquals(600, service.getRestCameraPollRate());

        dialog = Ui.openServer("netbotzpolling");
        // Called with no pairs, set only returns the spinners of the reopened page.
        List<Spinner> spinners = set(dialog);
        // Index 4, the camera hour, is not checked, and the monitoring hour reads 0.
        assertEquals(List.of(1, 30, 0, 7, 10), List.of(spinners.get(0).getSelection(), spinners.get(1).getSelection(),
                spinners.get(2).getSelection(), spinners.get(3).getSelection(), spinners.get(5).getSelection()));
        Ui.press(dialog.getShell(), IDialogConstants.CANCEL_ID);
    }

    @Test
    public void stopAndStartShowTheStateTheServerSends() {
        PreferenceDialog dialog = Ui.openServer("netbotzpolling");
        // The label is found by the status caption it starts with, and the button while it shows
        // the stop caption.
        Label status = Ui.find(Ui.pageControl(dialog), Label.class, l -> l.getText().startsWith(Messages.pollingStatusLabel));
        Button run = Ui.find(Ui.pageControl(dialog), Button.class, b -> b.getText().equals(Messages.stopButtonLabel));
        // The order matters. The first click stops the running job, giving IDLE, and the second
        // starts it again, giving RUNNING. The label and the button text must follow each state.
        for (JobState state : new JobState[] { JobState.IDLE, JobState.RUNNING }) {
            Ui.select(run, true);
            assertEquals(state, root(service.getDataCollectionEntries()).getJobState());
            assertEquals(Messages.pollingStatusLabel + ": " + (state.isRunning() ? Messages.statusRunning : Messages.statusIdle),
                    status.getText());
            assertEquals(state.isRunning() ? Messages.stopButtonLabel : Messages.startButtonLabel, run.getText());
        }
        Ui.press(dialog.getShell(), IDialogConstants.CANCEL_ID);
    }

    @Test
    public void aZeroRateIsRefusedAndTheRestCameraRateDoesNotClearIt() {
        PreferenceDialog dialog = Ui.openServer("netbotzpolling");
        PreferencePage page = (PreferencePage) dialog.getSelectedPage();
        set(dialog, 2, 0, 3, 0, 5, 3);
        // Monitoring hour and minute are both 0, and the camera minute of 3 set afterwards must
        // not clear the zero error.
        assertEquals(Messages.pollingPoleRateZeroError, page.getErrorMessage());
        assertEquals(false, page.isValid());
        set(dialog, 3, 5);
        // A monitoring minute of 5 makes that rate non-zero, so the error is gone.
        assertNull(page.getErrorMessage());
        Ui.press(dialog.getShell(), IDialogConstants.CANCEL_ID);
    }
}
