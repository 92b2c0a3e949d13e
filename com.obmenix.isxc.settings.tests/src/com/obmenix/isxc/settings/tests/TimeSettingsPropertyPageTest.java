/*
 * Tests the time settings page through the real workbench. It covers the NTP server fields, the
 * locale and time zone combos, the 24-hour box, the date and time widgets and the NTP switch. Each
 * test opens the page with Ui.openServer, edits widgets, and presses OK through ok. The ok helper
 * queues answers for the message dialogs that OK opens and returns their texts. Results are then
 * read from ICentralServerService, and some tests reopen the page to check the values are read
 * back.
 */
package com.obmenix.isxc.settings.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

import com.obmenix.isxc.settings.Messages;
import com.obmenix.isxc.settings.model.server.ICentralServerService;
import com.obmenix.isxc.settings.propertyPages.server.composites.time.DateAndTimeComposite;
import com.obmenix.isxc.settings.propertyPages.server.composites.time.utils.RegionalSettingsUtils;

public class TimeSettingsPropertyPageTest {

    /**
     * The zone combo shows names built by RegionalSettingsUtils in the default locale, so the
     * expected Paris item is built the same way and not written out.
     */
    private static final String PARIS = RegionalSettingsUtils.extractZoneName(TimeZone.getTimeZone("Europe/Paris"), Locale.getDefault());
    private final ICentralServerService service = PlatformUI.getWorkbench().getService(ICentralServerService.class);

    /** The three NTP servers. */
    private static List<Text> servers(PreferenceDialog d) {
        return Ui.findAll(Ui.pageControl(d), Text.class);
    }

    /** Locale, time zone. */
    private static List<Combo> combos(PreferenceDialog d) {
        return Ui.findAll(Ui.pageControl(d), Combo.class);
    }

    /**
     * Answers must be queued before OK is pressed, since each message dialog runs its own event
     * loop inside press. answers[i] is the button index for the i-th dialog, so ok(d, 0, 1)
     * presses button 0 on the first dialog and button 1 on the second. The returned list fills as
     * the dialogs show and is complete once press returns.
     */
    private static List<String> ok(PreferenceDialog d, int... answers) {
        List<String> shown = Ui.answer(answers);
        Ui.press(d.getShell(), IDialogConstants.OK_ID);
        return shown;
    }

    @Test
    public void regionalAndNtpSettingsAreSavedAndReadBack() {
        PreferenceDialog d = Ui.openServer("timesettings");
        servers(d).get(2).setText("time.example.org");
        // Items are found by their display names, so the test follows whatever default locale it
        // runs in.
        combos(d).get(0).select(combos(d).get(0).indexOf(Locale.FRANCE.getDisplayName()));
        combos(d).get(1).select(combos(d).get(1).indexOf(PARIS));
        Ui.select(Ui.button(Ui.pageControl(d), Messages.regionalUser24HourTimeLabel), true);
        // Exactly one dialog must open, the reboot notice, answered with its first button.
        assertEquals(List.of(Messages.timeSettingsRebootMessage), ok(d, 0));

        assertEquals("time.example.org", service.getNTPConfiguration().getNtpServers()[2]);
        // The French locale and Paris zone chosen on the page must be stored as the zone ID
        // "Europe/Paris" and the locale "fr_FR".
        assertEquals("Europe/Paris fr_FR", service.getTimeZoneConfiguration().getCurrentTimeZone().getID() + ' '
                + service.getTimeZoneConfiguration().getCurrentLocale());
        // A checked 24-hour box is stored as 12-hour mode being off.
        assertFalse(service.getTimeZoneConfiguration().getLocaleSettings().is12HourMode());

        d = Ui.openServer("timesettings");
        assertEquals("time.example.org", servers(d).get(2).getText());
        assertEquals(Locale.FRANCE.getDisplayName() + PARIS, combos(d).get(0).getText() + combos(d).get(1).getText());
        assertTrue(Ui.button(Ui.pageControl(d), Messages.regionalUser24HourTimeLabel).getSelection());
        d.close();
    }

    @Test
    public void ntpServersThatDontAnswerAreReportedAndNotSaved() {
        // The stored first server is kept so the test can show that the rejected host never
        // replaces it.
        String first = service.getNTPConfiguration().getNtpServers()[0];
        PreferenceDialog d = Ui.openServer("timesettings");
        servers(d).get(0).setText("bad host!");
        // Two dialogs open, answered with buttons 0 and 1. The second must name the bad host and
        // carry the confirmation message.
        String shown = ok(d, 0, 1).get(1);
        assertTrue(shown.contains("bad host!") && shown.contains(Messages.timeSettingsNTPResultsDialogConfirmationMessage), shown);

        // With the other two servers emptied, the bad host is the only one, and the second dialog
        // must report that all servers failed.
        d = Ui.openServer("timesettings");
        servers(d).get(0).setText("bad host!");
        servers(d).get(1).setText("");
        servers(d).get(2).setText("");
        shown = ok(d, 0, 0).get(1);
        assertTrue(shown.contains(Messages.timeSettingsNTPResultsDialogAllBadMessage), shown);
        assertEquals(first, service.getNTPConfiguration().getNtpServers()[0]);
    }

    @Test
    public void ntpTimeOnALateDayIsShownWhileAShorterMonthWas() {
        PreferenceDialog d = Ui.openServer("timesettings");
        List<DateTime> w = Ui.findAll(Ui.pageControl(d), DateTime.class); // date, time, calendar
        w.get(0).setDate(2030, Calendar.FEBRUARY, 10);
        // Firing Selection makes the page take February 10 as user input. The NTP date, March 31,
        // has a day February lacks, so both the date field and the calendar must end at March 31
        // and not at a clamped day.
        w.get(0).notifyListeners(SWT.Selection, new Event());
        Calendar ntp = Calendar.getInstance();
        ntp.set(2030, Calendar.MARCH, 31, 12, 0, 0);
        Ui.find(Ui.pageControl(d), DateAndTimeComposite.class, c -> true).updateToNTP(ntp);
        assertEquals(List.of(Calendar.MARCH, 31, Calendar.MARCH, 31),
                List.of(w.get(0).getMonth(), w.get(0).getDay(), w.get(2).getMonth(), w.get(2).getDay()));
        d.close();
    }

    @Test
    public void manualTimeIsSavedAndReadBackUntilNtpIsOnAgain() {
        PreferenceDialog d = Ui.openServer("timesettings");
        Ui.select(Ui.button(Ui.pageControl(d), Messages.dateAndTimeEnableNTPServerLabel), false);
        // With NTP switched off, year 2030 set in the date widget must be saved as the server's
        // manual time.
        Ui.findAll(Ui.pageControl(d), DateTime.class).get(0).setYear(2030);
        ok(d, 0);
        assertFalse(service.getNTPConfiguration().isNTPEnabled());
        // The server time is read in the server's configured zone, so the year checked is the one
        // the server shows.
        Calendar server = Calendar.getInstance(service.getTimeZoneConfiguration().getCurrentTimeZone());
        server.setTimeInMillis(service.getServerTime());
        assertEquals(2030, server.get(Calendar.YEAR));

        d = Ui.openServer("timesettings");
        assertEquals(2030, Ui.findAll(Ui.pageControl(d), DateTime.class).get(0).getYear());
        // Using the client time must set the server clock to this machine's clock, within one
        // minute.
        Ui.select(Ui.button(Ui.pageControl(d), Messages.dateAndTimeUseClientTimeButtonLabel), true);
        ok(d, 0);
        assertTrue(Math.abs(service.getServerTime() - System.currentTimeMillis()) < 60000);

        d = Ui.openServer("timesettings");
        // Switching NTP back on must be stored, so the server no longer keeps the manual 2030 date
        // as its setting.
        Ui.select(Ui.button(Ui.pageControl(d), Messages.dateAndTimeEnableNTPServerLabel), true);
        ok(d, 0);
        assertTrue(service.getNTPConfiguration().isNTPEnabled());
    }
}
