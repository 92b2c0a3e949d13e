/*
 * Stand-in for the client widget library's CronHelper: times of cron schedules.
 */
package com.obmenix.isxc.widgetutils.cron;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import com.netbotz.threadsched.CronSchedule;

public final class CronHelper {

    private CronHelper() {
    }

    /** Today's first scheduled time of the schedule, whose fields are wall time in the time zone. */
    public static Date getScheduledTime(CronSchedule cron, TimeZone timeZone) {
        Calendar calendar = Calendar.getInstance(timeZone);
        calendar.set(Calendar.HOUR_OF_DAY, first(cron.getHours()));
        calendar.set(Calendar.MINUTE, first(cron.getMinutes()));
        calendar.set(Calendar.SECOND, first(cron.getSeconds()));
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    private static int first(int[] values) {
        return values == null || values.length == 0 ? 0 : values[0];
    }
}
