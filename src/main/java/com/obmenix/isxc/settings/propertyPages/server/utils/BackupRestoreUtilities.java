package com.obmenix.isxc.settings.propertyPages.server.utils;

import com.obmenix.isxc.settings.Messages;
import com.obmenix.isxc.settings.model.server.ICentralServerService;
import com.obmenix.isxc.widgetutils.cron.CronHelper;
import com.ibm.icu.text.DateFormat;
import com.netbotz.job.JobState;
import com.netbotz.model.backup.BackupEntry;
import com.netbotz.threadsched.CronSchedule;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.eclipse.ui.PlatformUI;

/**
 * Backup and Restore utilities
 */
public final class BackupRestoreUtilities {
	/** The success result */
	public final static int SUCCESS = 0;
	/** The failure result */
	public final static int FAILURE = 1;
	/** The cancelled result */
	public final static int CANCELED = 2;
	/** The DateFormat for formatting our time string */
	private final static DateFormat TIME_FORMAT = DateFormat.getTimeInstance(DateFormat.SHORT);
	/** blank constant */
	private final static String BLANK = "";
	
	/**
	 * Captured once when the class is first used, so later changes to the server's time zone
	 * setting do not reach getTimeString.
	 */
	private static final TimeZone currentTimeZone;
	
	static {
		// Runs on first use of the class, so the workbench must already be available. Any
		// exception here makes every later use of the class fail with NoClassDefFoundError.
		ICentralServerService service = PlatformUI.getWorkbench().
		getService(ICentralServerService.class);
		currentTimeZone = service.getTimeZoneConfiguration().getCurrentTimeZone();
	}
	
	
	/**
	 * Not instantiable
	 */
	protected BackupRestoreUtilities() {
		// Throwing here, rather than only hiding the constructor, also blocks subclasses and
		// reflective creation.
		throw new UnsupportedOperationException();
	}

	/**
	 * Given the BackupType, return the equivalent string
	 * 
	 * @param type
	 *            The BackupType enumeration
	 * @return The String message.
	 */
	public static String convertBackupTypeToText(BackupEntry.BackupType type) {
		// A null type throws NullPointerException. A constant with no case returns null rather
		// than a message.
		switch (type) {
		case CONFIGURATION:
			return Messages.backupTypeConfig;
		case FULL:
			return Messages.backupTypeFull;
		case SYNCHRONIZED:
			return Messages.backupTypeSynch;
		case MOUNT_TEST:
			return Messages.backupTypeMountTest;
		default:
			return null;
		}
	}

	/**
	 * Convert the lastScanResult integer value to a I18N string
	 * 
	 * @param result
	 *            the integer value representing the lastScanResult
	 * @return the I18N resource
	 */
	public static String convertLastResultToString(int result) {
		// Only 0, 1 and 2 have messages. Any other value, such as -1, shows the unknown result.
		switch (result) {
		case SUCCESS:
			return Messages.backupResultSucess;
		case FAILURE:
			return Messages.backupResultFailure;
		case CANCELED:
			return Messages.backupResultCanceled;

		default:
			return Messages.backupResultUnknown;
		}
	}

	/**
	 * Given the JobState, return the equivalent string
	 * 
	 * @param state
	 *            The JobState enumeration
	 * @return The String message.
	 */
	public static String convertJobStateToString(JobState state) {
		switch (state) {
		case IDLE:
			return Messages.backupStateIdle;
		case WAITING:
			return Messages.backupStateWaiting;
		case RUNNING:
			return Messages.backupStateRunning;
		case CANCELLED:
			// A cancelled job shares the cancelled result text; there is no separate state message
			// for it.
			return Messages.backupResultCanceled;
		case DONE:
			return Messages.backupStateDone;
		case QUEUED:
			return Messages.backupStateQueued;
		default:
			return Messages.backupResultUnknown;
		}
	}

	/**
	 * Convert the boolean enabled to a I18N string
	 * 
	 * @param enabled
	 *            the boolean value
	 * @return the I18N string for True or False
	 */
	public static String convertEnabledToString(boolean enabled) {
		return enabled ? Messages.backupEnabledYes : Messages.backupEnableNo;
	}

	/**
	 * Convert the boolean compress to a I18N string
	 * 
	 * @param compressed
	 *            the boolean value
	 * @return the I18N string for True or False
	 */
	public static String convertCompressedToString(boolean compressed) {
		// Compression reuses the same yes/no messages as the enabled flag.
		return compressed ? Messages.backupEnabledYes : Messages.backupEnableNo;
	}

	/**
	 * Convert the Calendar type to a localized time string
	 * 
	 * @param time
	 *            Calendar
	 * @return String argument for time
	 */
	public static String convertCalendarToTime(Calendar time) {
		String returnValue = BLANK;
		// Zero milliseconds marks a backup that has never run. A null calendar throws
		// NullPointerException.
		if (time.getTimeInMillis() == 0) {
			returnValue = Messages.lastScanNever;
		} else {
			// A new formatter is made on each call in the default locale and default time zone,
			// unlike getTimeString, which uses the server's zone.
			DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
					DateFormat.MEDIUM, Locale.getDefault());
			returnValue = df.format(time.getTime());
		}
		return returnValue;
	}

	/**
	 * Convert the scheduled days to short day-of-the-week names.
	 * 
	 * @param cron
	 *            The CronSchedule struture
	 * @return The string describing the days
	 */
	public static String getDaysString(CronSchedule cron) {
		// A null schedule, a null weekday array or an empty array all yield an empty string.
		if (cron == null)
			return BLANK;
		int[] week = cron.getWkDays();
		if (week == null) {
			return BLANK;
		}
		// Short weekday names are indexed by the Calendar day constants 1 to 7, starting with
		// Sunday, and element 0 is unused. In an English locale, {2, 4} gives "Mon, Wed".
		String[] days = (new DateFormatSymbols()).getShortWeekdays();
		String retVal = BLANK;
		for (int i = 0; i < week.length; i++) {
			int d = week[i];
			// The separator goes only between entries, never before the first.
			if (retVal.length() > 0) {
				retVal += ", ";
			}
			retVal += days[d];
		}
		return retVal;
	}

	/**
	 * Convert the scheduled time into a more readable format.
	 *
	 * @param cron
	 *            CronSchedule
	 * @return Time string
	 */
	public static String getTimeString(CronSchedule cron)
	{
		// A null schedule gives null here, whereas getDaysString gives an empty string.
		if(cron == null) return null;
		// The scheduled time is worked out in the server time zone captured at class load, then
		// formatted in the short style.
		return TIME_FORMAT.format(CronHelper.getScheduledTime(cron, currentTimeZone));
	}
}
