/*
 * Stand-in for the Seasar2 LocaleUtil: null gives the default locale, "ja_JP" gives language ja,
 * country JP. Written from its callers.
 */
package org.seasar.framework.util;

import java.util.Locale;

public final class LocaleUtil {

    private LocaleUtil() {
    }

    public static Locale getLocale(String localeStr) {
        if (localeStr == null) {
            return Locale.getDefault();
        }
        String[] parts = localeStr.split("_", 2);
        return parts.length == 1 ? new Locale(parts[0]) : new Locale(parts[0], parts[1]);
    }
}
