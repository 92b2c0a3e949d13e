package com.obmenix.isxc.settings.propertyPages.server.composites.time.utils;

import com.obmenix.isxc.settings.Messages;

import java.util.Locale;
import java.util.TimeZone;

import org.eclipse.osgi.util.NLS;

/**
 * Utilities related to extracting Regional information
 */
public final class RegionalSettingsUtils {

    /**
     * Throwing here stops the class from being instantiated at all, even from a subclass or
     * through reflection; it is meant to be used only through its static methods.
     */
    protected RegionalSettingsUtils() {
        throw new UnsupportedOperationException();
    }

    /**
     * Extracts the local from the passed in string. It will extract
     * a locale with or without a language/country combination
     * 
     * @param locale The locale
     * @return a Locale object
     */
    public static Locale extractLocale(String locale) {

        // Only the first underscore splits, so "en_US_x" gives language "en" and country "US_x". A
        // null argument throws NullPointerException.
        int underScoreIndex = locale.indexOf('_');

        Locale loc = null;

        if (underScoreIndex == -1) {
            loc = new Locale(locale);
        } else {

            // Extract the language/country combination
            String language = locale.substring(0, underScoreIndex);
            String country = locale.substring(underScoreIndex+1);
            loc = new Locale(language, country);
        }

        return loc;
    }

    /**
     * Extracts the time zone information
     * <p>
     * 
     * The partial offset value is calculated based on TimeZone.getRawOffset() and is converted to minutes.
     * 
     * @param timeZone The time zone
     * @param locale The locale
     * @return a formatted string containing the time zone offset and the time zone name
     */
    public static String extractZoneName(TimeZone timeZone, Locale locale) {

        // The raw offset leaves out daylight saving, so the text shows the zone's standard offset
        // all year.
        int offset = timeZone.getRawOffset();
        // Java integer division and remainder truncate toward zero, so both parts carry the sign:
        // -12600000 ms (-3:30) gives -3 hours and -1800000 ms.
        int completeHourOffset = offset / (60*60*1000);
        int partialOffset = offset % (60*60*1000);

        String completeHour = "";
        String partialHour = "";

        // If there is no offset, we do not need to add any time zone information
        if (completeHourOffset != 0) {
            // A negative hour count already prints its own '-' through String.valueOf, so only
            // positive offsets need the plus symbol.
            String gmtOffsetSymbol = (completeHourOffset > 0) ? Messages.plusSymbol : "";
            completeHour = NLS.bind(Messages.GMTOffset, new Object[] {gmtOffsetSymbol, String.valueOf(completeHourOffset)});
        }

        if (partialOffset != 0) {

            // The sign is carried by the hour part, the minutes are always positive
            if (partialOffset < 0) {
                // The minus sign is dropped here so the minutes don't print a second one after the
                // hours.
                partialOffset *= -1;
            }

            // Converts the remainder to whole minutes, e.g. 1800000 ms becomes 30.
            partialOffset = partialOffset / (60*1000);

            String padding = "";

            // If the offset in minutes is < 10 pad the string with a zero
            // This allows the concatenation of +3:4 to +3:04, and -3:4
            // to -3:04
            if (partialOffset < 10) {
                padding = Messages.zero;
            }

            partialHour = NLS.bind(Messages.partialOffset, new Object[] {padding, String.valueOf(partialOffset)});
        } else {
            // Whole-hour zones still get a minutes part, with both placeholders filled by
            // Messages.zero, so every name has the same shape.
            partialHour = NLS.bind(Messages.partialOffset, new Object[] {Messages.zero, Messages.zero});
        }

        return NLS.bind(Messages.timeZoneName, new Object[] {

                // Offset calculations
                completeHour,
                partialHour,

                // Time zone name
                timeZone.getDisplayName(locale),
                timeZone.getID()
               }
        );
    }
}
