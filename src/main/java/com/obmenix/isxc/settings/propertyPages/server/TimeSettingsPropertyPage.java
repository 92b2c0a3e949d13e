/*
 * Shows and edits a server's clock, NTP settings, locale, time zone and hour format as an Eclipse
 * property page backed by ICentralServerService. createContents first loads the current values
 * from the service into fields, then hands them to a date-and-time composite and a
 * regional-settings composite. On OK or Apply, applyTimeSettings asks the composites what changed
 * and confirms with the user. It may then test the chosen NTP servers, and it sends only the
 * changed groups back to the service inside a progress dialog. The fields double as the last saved
 * state and are refreshed from the composites before each write.
 */
package com.obmenix.isxc.settings.propertyPages.server;

import com.obmenix.isxc.settings.Messages;
import com.obmenix.isxc.settings.model.server.ICentralServerService;
import com.obmenix.isxc.settings.model.timesettings.NTPConfig;
import com.obmenix.isxc.settings.model.timesettings.TimeZoneConfig;
import com.obmenix.isxc.settings.propertyPages.server.composites.time.DateAndTimeComposite;
import com.obmenix.isxc.settings.propertyPages.server.composites.time.RegionalSettingsComposite;
import com.obmenix.isxc.settings.propertyPages.server.composites.time.utils.RegionalSettingsUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PropertyPage;

public class TimeSettingsPropertyPage extends PropertyPage implements IWorkbenchPropertyPage {

    private RegionalSettingsComposite regionalSettingsComposite;
    private DateAndTimeComposite dateAndTimeComposite;

    /**
     * Loaded by getTimeSettings and passed to the composites; applyTimeSettings replaces them with
     * the composites' values before sending them to the service.
     */
    private boolean use24hour;
    private Calendar cal;
    private boolean useNtpServer;
    /**
     * True when at least one configured NTP server name is non-null and non-empty; it stays false
     * for an empty list.
     */
    private boolean useRemoteNtpServer;
    private List<String> ntpServers;


    // all the locales that can be chosen
    private final List<Locale> locales = new ArrayList<Locale>();

    private Locale currentLocale;

    /**
     * Maps each parsed Locale back to the exact id string the server listed, so
     * setTimeZoneSettings receives the server's own id rather than a rebuilt one. If two ids parse
     * to equal locales, the later id is kept.
     */
    private final Map<Locale, String> localeMap = new HashMap<Locale, String>();

    // all the zones that can be chosen

    private final List<TimeZone> zones = new ArrayList<TimeZone>();
    // the currently selected time zone, as customized
    private TimeZone currentZone;
    private ICentralServerService serverService;
    /**
     * Filled by the NTP test runnable on the worker thread and read by displayTestResults after
     * the progress dialog's run has returned; testServers[i] names the server whose result is
     * testResults[i].
     */
    private Boolean[] testResults;
    private String[] testServers;

    @Override
    protected Control createContents(Composite parent) {

        // Looked up first because getTimeSettings reads everything through it.
        serverService = PlatformUI.getWorkbench().getService(ICentralServerService.class);

        PlatformUI.getWorkbench().getHelpSystem()
                .setHelp(parent, "com.obmenix.isxc.settings.TimeSettingsPropertyPageContextId");

        // Must run before the composites below are built, since they are constructed from the
        // fields it fills.
        getTimeSettings();

        final Composite timeSettingsComp = new Composite(parent, SWT.FILL);
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        timeSettingsComp.setLayoutData(data);
        timeSettingsComp.setLayout(new GridLayout(1, false));

        Group dateAndTimeTab = new Group(timeSettingsComp, SWT.NONE);
        dateAndTimeTab.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        dateAndTimeTab.setLayout(new GridLayout(1, false));
        dateAndTimeTab.setText(Messages.dateAndTimeLabel);
        dateAndTimeComposite = new DateAndTimeComposite(dateAndTimeTab, SWT.NONE, ntpServers, useNtpServer,
                useRemoteNtpServer, cal);
        dateAndTimeComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        Group regionalTab = new Group(timeSettingsComp, SWT.NONE);
        regionalTab.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        regionalTab.setLayout(new GridLayout(1, false));
        regionalTab.setText(Messages.regionalSettingsTabLabel);
        regionalSettingsComposite = new RegionalSettingsComposite(regionalTab, SWT.NONE, locales, currentLocale, zones,
                currentZone, use24hour);
        regionalSettingsComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        return timeSettingsComp;
    }

    private void getTimeSettings() {
        Long serverTime = serverService.getServerTime();
        NTPConfig ntpConfig = serverService.getNTPConfiguration();

        TimeZoneConfig timeZoneConfiguration = serverService.getTimeZoneConfiguration();

        // skip locale variants whose id contains '@'
        for (String id : timeZoneConfiguration.getAvailableLocales()) {
            if (id.indexOf('@') == -1) {
                locales.add(RegionalSettingsUtils.extractLocale(id));
                localeMap.put(RegionalSettingsUtils.extractLocale(id), id);
            }
        }

        // Sorted case-insensitively by display name in the default display locale, which is the
        // order the user sees.
        Collections.sort(locales, new Comparator<Locale>() {
            @Override
            public int compare(Locale locale1, Locale locale2) {
                return locale1.getDisplayName().compareToIgnoreCase(locale2.getDisplayName());
            }
        });

        currentLocale = RegionalSettingsUtils.extractLocale(timeZoneConfiguration.getCurrentLocale());

        // The calendar takes its locale rules from currentLocale; its instant and zone are set
        // further down.
        cal = Calendar.getInstance(currentLocale);
        for (String id : timeZoneConfiguration.getAvailableTimeZones()) {
            TimeZone zone = TimeZone.getTimeZone(id);
            // Integer division truncates toward zero, so +13:45 gives 13 and is kept while +14:00
            // gives 14 and is dropped; every negative offset passes.
            if ((zone.getRawOffset() / (60 * 60 * 1000)) <= 13) {
                zones.add(zone);
            }
        }

        currentZone = timeZoneConfiguration.getCurrentTimeZone();
        use24hour = !timeZoneConfiguration.getLocaleSettings().is12HourMode();

        cal.setTimeInMillis(serverTime);

        // Setting the zone after the instant keeps the same moment and recomputes the calendar
        // fields in the server's zone.
        cal.setTimeZone(currentZone);

        ntpServers = new ArrayList<String>();
        for (String server : ntpConfig.getNtpServers()) {
            ntpServers.add(server);
            if (server != null && !server.isEmpty()) {
                useRemoteNtpServer = true;
            }
        }

        useNtpServer = ntpConfig.isNTPEnabled();

    }

    @Override
    public void createControl(Composite parent) {
        super.createControl(parent);
        // No defaults are offered, so the Restore Defaults button is hidden.
        getDefaultsButton().setVisible(false);
    }

    @Override
    protected void performApply() {
        // The boolean from applyTimeSettings is dropped here; performOk returns it instead, so a
        // false result keeps the dialog open.
        applyTimeSettings();
    }

    @Override
    public boolean performOk() {
        return applyTimeSettings();
    }

    public boolean applyTimeSettings() {

        // Changes are read once up front, so the confirmation, the updates and the writes all use
        // the same answers.
        final boolean zoneHasChanged = regionalSettingsComposite.hasChanged();
        final boolean ntpHasChanged = dateAndTimeComposite.hasNtpChanged();
        final boolean timeHasChanged = dateAndTimeComposite.hasTimeChanged();

        // A zone or locale change asks only the reboot question, which also covers any time or NTP
        // change made with it; otherwise time or NTP changes ask the restart question. Declining
        // returns false before any write to the service.
        if (zoneHasChanged) {

            if (!MessageDialog.openQuestion(Display.getDefault().getActiveShell(), Messages.confirmationDialogTitle,
                    Messages.timeSettingsRebootMessage)) {
                return false;
            }
        }

        else if ((timeHasChanged || ntpHasChanged)
                && !MessageDialog.openQuestion(Display.getDefault().getActiveShell(), Messages.confirmationDialogTitle,
                        Messages.timeSettingsRestartMessage)) {
            return false;
        }

        if (zoneHasChanged) {
            // Commits the composite's edits so its getters return them; they are then cached in
            // the fields read by the write below.
            regionalSettingsComposite.updateSettings();

            currentZone = regionalSettingsComposite.getTimeZone();
            currentLocale = regionalSettingsComposite.getLocale();
            use24hour = regionalSettingsComposite.isUse24hour();
        }

        if (ntpHasChanged) {
            // Remote NTP with no servers entered is refused before any test or write.
            if (dateAndTimeComposite.shouldEnableRemoteNtp() && dateAndTimeComposite.areServersEmpty()) {
                MessageDialog.openWarning(Display.getDefault().getActiveShell(),
                        Messages.timeSettingsEmtpyNTPServersTitle, Messages.timeSettingsEmtpyNTPServersMessage);
                return false;
            }
            if (dateAndTimeComposite.shouldEnableNtp()) {
                ProgressMonitorDialog progressDialog = new ProgressMonitorDialog(getShell());
                // The dialog runs this with fork true, so it executes on a worker thread; reading
                // the composite therefore goes through syncExec on the display thread.
                IRunnableWithProgress runnable = new IRunnableWithProgress() {

                    public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                        final List<String> ntpTestServer = new ArrayList<String>();
                        Display.getDefault().syncExec(new Runnable() {
                            @Override
                            public void run() {
                                if (dateAndTimeComposite.shouldEnableRemoteNtp()) {
                                    ntpTestServer.addAll(dateAndTimeComposite.getTestNtpServer());
                                }

                            }
                        });

                        // The arrays are sized from the saved server list; when that is longer
                        // than ntpTestServer the extra slots are null, and displayTestResults
                        // skips null names.
                        testResults = serverService.testNTPConfigurations(
                                ntpTestServer.toArray(new String[ntpServers.size()]));
                        testServers = ntpTestServer.toArray(new String[ntpServers.size()]);

                    }
                };

                try {
                    progressDialog.run(true, true, runnable);
                }

                catch (InvocationTargetException e1) {
                    // Both checked exceptions from run are rethrown unchecked, so a failed or
                    // interrupted test is not handled by the page.
                    throw new RuntimeException(e1);
                }

                catch (InterruptedException e3) {
                    throw new RuntimeException(e3);
                }

                // false means every named server failed or the user declined to save despite some
                // failures; nothing is written then.
                boolean saveIfConfirmed = displayTestResults(testResults, testServers);

                if (!saveIfConfirmed) {
                    return false;
                }

            }

            dateAndTimeComposite.updateNtpSettings();

            ntpServers = dateAndTimeComposite.getNtpServers();
            useNtpServer = dateAndTimeComposite.isUseNtpServer();
        }

        if (timeHasChanged) {
            dateAndTimeComposite.updateDate();
            cal = dateAndTimeComposite.getCal();
        }

        // All writes share one forked progress run; the runnable reads only the fields copied
        // above, not widgets, which is why they are updated first.
        if (ntpHasChanged || timeHasChanged || zoneHasChanged) {

            ProgressMonitorDialog progressDialog = new ProgressMonitorDialog(getShell());
            IRunnableWithProgress runnable = new IRunnableWithProgress() {

                public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                    if (ntpHasChanged) {
                        serverService.setNTPConfiguration(ntpServers.toArray(new String[ntpServers.size()]),
                                useNtpServer);
                    }

                    if (timeHasChanged) {
                        serverService.setServerTime(Long.toString(cal.getTimeInMillis()));
                    }

                    if (zoneHasChanged) {
                        // localeMap turns the chosen Locale back into the server's id string.
                        serverService.setTimeZoneSettings(currentZone.getID(), localeMap.get(currentLocale), use24hour);
                        performCancel();
                    }

                }
            };

            try {
                progressDialog.run(true, true, runnable);
            }

            catch (InvocationTargetException e1) {
                throw new RuntimeException(e1);
            }

            catch (InterruptedException e3) {
                throw new RuntimeException(e3);
            }

        }

        // Once NTP is switched on, the shown clock is resynced from the server's current time.
        if (ntpHasChanged && dateAndTimeComposite.isUseNtpServer()) {
            updatePageToNTP();
        }

        return true;
    }

    /**
     * errorCount counts non-empty server names whose test failed, and serverCount counts all
     * non-empty names. Example: three servers with one failure gives 1 and 3, so the user is asked
     * whether to save anyway. Three failures gives 3 and 3, so a warning is shown and false is
     * returned. No failures returns true without a dialog.
     */
    private boolean displayTestResults(Boolean[] results, String[] testServers) {

        String resultString = Messages.timeSettingsNTPResultsDialogMessage;
        int errorCount = 0;
        int serverCount = 0;
        for (int i = 0; i < results.length; i++) {
            if (testServers[i] != null && !testServers[i].isEmpty() && !results[i]) {
                resultString = resultString + "\n" + testServers[i];
                errorCount++;
            }
            if (testServers[i] != null && !testServers[i].isEmpty()) {
                serverCount++;
            }

        }

        if (errorCount == 0) {
            return true;
        }

        else if (errorCount != serverCount) {
            resultString = resultString + "\n" + Messages.timeSettingsNTPResultsDialogConfirmationMessage;
            return MessageDialog.openQuestion(Display.getDefault().getActiveShell(),
                    Messages.timeSettingsNTPResultsDialogTitle, resultString);
        }

        else {
            resultString = resultString + "\n" + Messages.timeSettingsNTPResultsDialogAllBadMessage;
            MessageDialog.openWarning(Display.getDefault().getActiveShell(),
                    Messages.timeSettingsNTPResultsDialogTitle, resultString);
            return false;
        }

    }

    public void updatePageToNTP() {
        Long newDate = serverService.getServerTime();

        // A null time from the service leaves both the calendar and the composite unchanged.
        if (newDate != null) {
            cal.setTimeInMillis(newDate);
            dateAndTimeComposite.updateToNTP(cal);
        }
    }

}
