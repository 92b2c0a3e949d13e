/*
 * Stand-in for the server library's CronSchedule: a parsed Quartz cron
 * expression (seconds minutes hours day-of-month month day-of-week [year]).
 */
package com.netbotz.threadsched;

import java.util.Arrays;
import java.util.Locale;
import java.util.TreeSet;

public class CronSchedule {

    private static final String[] DAY_NAMES = { "SUN", "MON", "TUE", "WED", "THU", "FRI", "SAT" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$

    private final int[] seconds;
    private final int[] minutes;
    private final int[] hours;
    private final int[] wkDays;

    /**
     * @param cron a Quartz cron expression
     * @throws IllegalArgumentException if it is not one
     */
    public CronSchedule(String cron) {
        String[] fields = cron.trim().toUpperCase(Locale.ROOT).split("\\s+"); //$NON-NLS-1$
        if (fields.length < 6 || fields.length > 7) {
            throw new IllegalArgumentException("not a cron expression: " + cron); //$NON-NLS-1$
        }
        seconds = parse(fields[0], 0, 59);
        minutes = parse(fields[1], 0, 59);
        hours = parse(fields[2], 0, 23);
        wkDays = parse(fields[5], 1, 7);
    }

    /** The scheduled days of the week (1 = Sunday ... 7 = Saturday, as Calendar), or null when the days are not given by weekday. */
    public int[] getWkDays() {
        return wkDays == null ? null : wkDays.clone();
    }

    /** The scheduled hours (0-23), or null for no restriction. */
    public int[] getHours() {
        return hours == null ? null : hours.clone();
    }

    public int[] getMinutes() {
        return minutes == null ? null : minutes.clone();
    }

    public int[] getSeconds() {
        return seconds == null ? null : seconds.clone();
    }

    /** The values of a field: '*' every value, '?' none given (null); lists, ranges, steps and day names. */
    private static int[] parse(String field, int min, int max) {
        if (field.equals("?")) { //$NON-NLS-1$
            return null;
        }
        TreeSet<Integer> values = new TreeSet<>();
        for (String part : field.split(",")) { //$NON-NLS-1$
            int step = 1;
            int slash = part.indexOf('/');
            if (slash >= 0) {
                step = Integer.parseInt(part.substring(slash + 1));
                part = part.substring(0, slash);
            }
            int from;
            int to;
            if (part.equals("*")) { //$NON-NLS-1$
                from = min;
                to = max;
            } else {
                int dash = part.indexOf('-');
                from = value(dash < 0 ? part : part.substring(0, dash));
                to = dash < 0 ? (slash >= 0 ? max : from) : value(part.substring(dash + 1));
            }
            if (from < min || to > max || from > to || step < 1) {
                throw new IllegalArgumentException("bad cron field: " + field); //$NON-NLS-1$
            }
            for (int v = from; v <= to; v += step) {
                values.add(v);
            }
        }
        return values.stream().mapToInt(Integer::intValue).toArray();
    }

    private static int value(String token) {
        int day = Arrays.asList(DAY_NAMES).indexOf(token);
        return day >= 0 ? day + 1 : Integer.parseInt(token);
    }
}
