package com.obmenix.isxc.settings.propertyPages.server.composites.repositories.utils;

import com.obmenix.isxc.settings.Messages;

import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;

/**
 * Static helpers that turn repository JSON values into localized text and convert byte counts to
 * and from a number plus unit. The constructor throws, so the class is never instantiated.
 */
public final class RepositoryUtils {
	protected RepositoryUtils() {
		throw new UnsupportedOperationException();
	};

	// Size unit constants
	private static final String KB = Messages.repoKB, MB = Messages.repoMB, GB = Messages.repoGB, TB = Messages.repoTB, PB = Messages.repoPB,
			EB = Messages.repoEB, BYTES = Messages.repoBytes, SPACE = " ";

	// Status Constants
	private static final String ONLINE = "ONLINE"; //$NON-NLS-1$
	private static final String OFFLINE = "OFFLINE"; //$NON-NLS-1$
	private static final String INITIALIZING = "INITIALIZING"; //$NON-NLS-1$

	// Type Constants
	private static final String SMB = "SMB"; //$NON-NLS-1$
	private static final String NFS = "NFS"; //$NON-NLS-1$
	private static final String LOCAL = "LOCAL"; //$NON-NLS-1$

	// Usage Constants
	private static final String ALERT = "alert"; //$NON-NLS-1$
	private static final String SENSOR = "sensor2"; //$NON-NLS-1$
	private static final String SURVEILLANCE = "surv"; //$NON-NLS-1$
	private static final String DATABASE = "pgsql"; //$NON-NLS-1$
	private static final String LOGS = "logs"; //$NON-NLS-1$
	private static final String OTHER = "other"; //$NON-NLS-1$
	private static final String FREE = "free"; //$NON-NLS-1$

	// Condition Constants
	public static final String READ_WRITE = "READ_WRITE"; //$NON-NLS-1$
	public static final String READ_ONLY = "READ_ONLY"; //$NON-NLS-1$
	public static final String FULL = "FULL"; //$NON-NLS-1$
	public static final String PURGING = "PURGING"; //$NON-NLS-1$
	public static final String ERROR = "ERROR"; //$NON-NLS-1$
	public static final String NULL = "null"; //$NON-NLS-1$

	// Used to convert "Usage" json to meaningful text
	public static String convertUsageText(String text) {
		// Unknown values are returned unchanged. A null argument throws NullPointerException, as
		// in the other convert methods.
		if (text.equals(ALERT)) {
			return Messages.repoDataUtilizationAlert;

		} else if (text.equals(SENSOR)) {
			return Messages.repoDataUtilizationSensor;

		} else if (text.equals(SURVEILLANCE)) {
			return Messages.repoDataUtilizationSurv;

		} else if (text.equals(DATABASE)) {
			return Messages.repoDataUtilizationDatabase;

		} else if (text.equals(LOGS)) {
			return Messages.repoDataUtilizationLogs;

		} else if (text.equals(OTHER)) {
			return Messages.repoDataUtilizationOther;

		} else if (text.equals(FREE)) {
			return Messages.repoDataUtilizationFree;
		}
		return text;
	}

	// Used to convert "Type" json to meaningful text
	public static String convertTypeText(String text) {
		if (text.equals(SMB)) {
			return Messages.repoTypeWindows;

		} else if (text.equals(NFS)) {
			return Messages.repoTypeNFS;

		} else if (text.equals(LOCAL)) {
			return Messages.repoTypeLocal;
		}
		return text;
	}

	// Used to convert "Status" json to meaningful text
	public static String convertStatusText(String text) {
		if (text.equals(ONLINE)) {
			return Messages.repoStatusOnline;

		} else if (text.equals(OFFLINE)) {
			return Messages.repoStatusOffline;

		} else if (text.equals(INITIALIZING)) {
			return Messages.repoStatusInitializing;
		}
		return text;
	}

	// Used to convert "condition" json to meaningful text
	public static String convertConditionText(String text) {
		if (text.equals(READ_WRITE)) {
			return Messages.repoConditionReadwrite;
		} else if (text.equals(READ_ONLY)) {
			return Messages.repoConditionReadonly;
		} else if (text.equals(FULL)) {
			return Messages.repoConditionFull;
		} else if (text.equals(PURGING)) {
			return Messages.repoConditionPurging;
		} else if (text.equals(ERROR)) {
			return Messages.repoConditionError;
		} else if (text.equals(NULL)) {
			return Messages.repoConditionNull;
		}
		return text;
	}

	// used to convert bytes to largest possible unit. ex 1024 bytes = 1 KB
	public static String convertByteSize(Long bytes) {
		// The output depends on the locale and has at most two decimals. For example, 1536 gives
		// "1.5 KB" in an English locale.
		NumberFormat nf = NumberFormat.getInstance();
		nf.setMinimumFractionDigits(0);
		nf.setMaximumFractionDigits(2);

		// Units step by 1024 and the thresholds are compared as doubles. Long.MAX_VALUE is just
		// under 8 EB, so EB is the largest unit reached. A null argument throws on unboxing.
		if (bytes >= Math.pow(2, 60)) { // EB
			return nf.format(bytes / Math.pow(2, 60)) + SPACE + EB;
		} else if (bytes >= Math.pow(2, 50)) { // PB
			return nf.format(bytes / Math.pow(2, 50)) + SPACE + PB;
		} else if (bytes >= Math.pow(2, 40)) { // TB
			return nf.format(bytes / Math.pow(2, 40)) + SPACE + TB;
		} else if (bytes >= Math.pow(2, 30)) { // GB
			return nf.format(bytes / Math.pow(2, 30)) + SPACE + GB;
		} else if (bytes >= Math.pow(2, 20)) { // MB
			return nf.format((bytes / Math.pow(2, 20))) + SPACE + MB;
		} else if (bytes >= Math.pow(2, 10)) { // KB
			return nf.format((bytes / Math.pow(2, 10))) + SPACE + KB;
		} else {
			// Negative sizes fall through every threshold and are shown as 0 bytes.
			if (bytes < 0) {
				bytes = 0L;
			}
			// Below 1024 the count is written without NumberFormat, so it never has separators.
			return Long.toString(bytes) + SPACE + BYTES;
		}
	}

	// Used to convert string seperated by a space into an array of two strings [number][size
	// unit]
	public static String[] convertBytesToArray(Long bytes) {

		String byteString = convertByteSize(bytes);
		// Relies on neither the number nor any unit text containing a plain space; otherwise the
		// array has more than two elements.
		String[] s = byteString.split(SPACE);

		// Remove the grouping separator from number when larger than thousand, and read its decimal separator as a point
		DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance();
		String number = s[0];
		// Makes the number readable by Double.parseDouble in getBytes. For example, "1.234,5" in a
		// German locale becomes "1234.5".
		number = number.replace(String.valueOf(symbols.getGroupingSeparator()), "").replace(symbols.getDecimalSeparator(), '.'); //$NON-NLS-1$
		s[0] = number;

		return s;
	}

	// Used to convert from number and unit type to bytes
	public static Long getBytes(String number, String sizeUnit) {

		// Units are matched against the same localized strings that convertByteSize emits, so its
		// output round-trips. An unknown unit is treated as bytes. For example, "1.5" with KB
		// gives 1536. The number must use '.' as the decimal point, or NumberFormatException is
		// thrown.
		if (sizeUnit.equals(BYTES)) {
			return Math.round(Double.parseDouble(number));
		}

		else if (sizeUnit.equals(KB)) {
			return Math.round(Double.parseDouble(number) * Math.pow(2, 10));
		}

		else if (sizeUnit.equals(MB)) {
			return Math.round(Double.parseDouble(number) * Math.pow(2, 20));
		}

		else if (sizeUnit.equals(GB)) {
			return Math.round(Double.parseDouble(number) * Math.pow(2, 30));
		}

		else if (sizeUnit.equals(TB)) {
			return Math.round(Double.parseDouble(number) * Math.pow(2, 40));
		}

		else if (sizeUnit.equals(PB)) {
			return Math.round(Double.parseDouble(number) * Math.pow(2, 50));
		}

		else if (sizeUnit.equals(EB)) {
			// Math.round caps results above Long.MAX_VALUE at Long.MAX_VALUE.
			return Math.round(Double.parseDouble(number) * Math.pow(2, 60));
		}

		return Math.round(Double.parseDouble(number));
	}

	// Use to calculate @part as a percent of @total
	public static String percentage(Long part, Long total) {
		NumberFormat nf = NumberFormat.getInstance();
		nf.setMinimumFractionDigits(0);
		nf.setMaximumFractionDigits(2);

		// For example, 1 of 3 gives "33.33". A zero total gives NaN or infinity, which the
		// negative clamp leaves unchanged.
		Double percent = (part.doubleValue() / total.doubleValue()) * 100;

		if (percent < 0) {
			percent = 0.0;
		}
		return nf.format(percent);
	}
}
