/*
 * Stand-in for the client widget library's LocaleStrings: the languages the
 * client ships, by osgi.nl code, each named in its own language.
 */
package com.obmenix.isxc.widgetutils;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public final class LocaleStrings {

    private static final String[] CODES = { "en", "de", "es", "fr", "it", "ja", "ko", "pt_BR", "ru", "zh_CN", "zh_TW" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$ //$NON-NLS-11$

    /** Language code (as in osgi.nl) to the language's name; en_METRIC is English with metric units. */
    public static final Map<String, String> LANG_MAP;

    static {
        Map<String, String> map = new LinkedHashMap<>();
        for (String code : CODES) {
            Locale locale = Locale.forLanguageTag(code.replace('_', '-'));
            String name = locale.getDisplayName(locale);
            map.put(code, name.substring(0, 1).toUpperCase(locale) + name.substring(1));
        }
        map.put("en_METRIC", map.get("en") + " (Metric)"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        LANG_MAP = Collections.unmodifiableMap(map);
    }

    private LocaleStrings() {
    }
}
