/*
 * Stand-in for the Seasar2 StringUtil: the two checks the project calls. Written from its callers.
 */
package org.seasar.framework.util;

public final class StringUtil {

    private StringUtil() {
    }

    public static boolean isNotEmpty(String text) {
        return text != null && text.length() > 0;
    }

    /** True for null, "" and text of whitespace only. */
    public static boolean isBlank(String text) {
        return text == null || text.chars().allMatch(Character::isWhitespace);
    }
}
