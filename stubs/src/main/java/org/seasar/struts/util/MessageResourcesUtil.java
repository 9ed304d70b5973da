/*
 * Stand-in for the SAStruts MessageResourcesUtil: texts of the resource bundle "application" on the
 * class path. Written from its callers.
 */
package org.seasar.struts.util;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

public final class MessageResourcesUtil {

    private MessageResourcesUtil() {
    }

    /** The raw text of the key for the locale (the default locale when null). */
    public static String getMessage(Locale locale, String key) {
        if (locale == null) {
            locale = Locale.getDefault();
        }
        return ResourceBundle.getBundle("application", locale,
                Thread.currentThread().getContextClassLoader()).getString(key);
    }

    /** The text of the key in the default locale, formatted by MessageFormat. */
    public static String getMessage(String key) {
        Locale locale = Locale.getDefault();
        return new MessageFormat(getMessage(locale, key), locale).format(new Object[0]);
    }
}
