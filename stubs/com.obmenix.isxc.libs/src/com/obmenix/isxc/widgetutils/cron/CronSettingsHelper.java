/*
 * Stand-in for the client widget library's CronSettingsHelper: the widgets
 * that edit a weekly cron schedule (days of the week and a time of day).
 */
package com.obmenix.isxc.widgetutils.cron;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.StringJoiner;
import java.util.TimeZone;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Label;

import com.netbotz.threadsched.CronSchedule;
import com.obmenix.isxc.widgetutils.ObservableErrorList;

/**
 * Edits a schedule "at this time on these days of the week". The times are
 * wall time in the time zone given (the server's); a schedule with no day is
 * an error while the helper is enabled.
 */
public class CronSettingsHelper {

    private static final String NO_DAY = "cronNoDay"; //$NON-NLS-1$
    private static final String NO_DAY_MESSAGE = "Select at least one day of the week."; //$NON-NLS-1$

    private final ObservableErrorList errors;
    private final Button[] days = new Button[7];
    private final DateTime time;
    private final Label zoneLabel;
    private boolean enabled;

    public CronSettingsHelper(Composite parent, ObservableErrorList errors) {
        this.errors = errors;
        Composite area = new Composite(parent, SWT.NONE);
        area.setLayout(new GridLayout(7, false));
        String[] names = new DateFormatSymbols().getShortWeekdays();
        for (int i = 0; i < 7; i++) {
            days[i] = new Button(area, SWT.CHECK);
            days[i].setText(names[Calendar.SUNDAY + i]);
            days[i].addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    validate();
                }
            });
        }
        time = new DateTime(area, SWT.TIME | SWT.SHORT | SWT.BORDER);
        zoneLabel = new Label(area, SWT.NONE);
    }

    /** Shows the schedule of the cron expression, whose times are wall time in the time zone. */
    public void initializeData(boolean enabled, String cron, TimeZone timeZone) {
        CronSchedule schedule = new CronSchedule(cron);
        int[] wkDays = schedule.getWkDays();
        for (int i = 0; i < 7; i++) {
            days[i].setSelection(false);
        }
        if (wkDays != null) {
            for (int day : wkDays) {
                days[day - Calendar.SUNDAY].setSelection(true);
            }
        }
        time.setTime(first(schedule.getHours()), first(schedule.getMinutes()), first(schedule.getSeconds()));
        zoneLabel.setText(timeZone.getID());
        zoneLabel.getParent().layout();
        setEnabled(enabled);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        for (Button day : days) {
            day.setEnabled(enabled);
        }
        time.setEnabled(enabled);
        validate();
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** The schedule as a Quartz cron expression, its times wall time in the time zone. */
    public String getCronExpression(TimeZone timeZone) {
        StringJoiner wkDays = new StringJoiner(","); //$NON-NLS-1$
        for (int i = 0; i < 7; i++) {
            if (days[i].getSelection()) {
                wkDays.add(String.valueOf(Calendar.SUNDAY + i));
            }
        }
        return "0 " + time.getMinutes() + ' ' + time.getHours() + " ? * " //$NON-NLS-1$ //$NON-NLS-2$
                + (wkDays.length() == 0 ? "*" : wkDays.toString()); //$NON-NLS-1$
    }

    public boolean isInErrorState() {
        return errors.getErrors().containsKey(NO_DAY);
    }

    private void validate() {
        boolean anyDay = false;
        for (Button day : days) {
            anyDay |= day.getSelection();
        }
        if (enabled && !anyDay) {
            errors.addError(NO_DAY, NO_DAY_MESSAGE);
        } else {
            errors.removeError(NO_DAY);
        }
    }

    private static int first(int[] values) {
        return values == null || values.length == 0 ? 0 : values[0];
    }
}
