/*
 * Stand-in for the Seasar2 ArrayUtil: contains by equals (null matches null) in a non-null array.
 * Written from its callers.
 */
package org.seasar.framework.util;

import java.util.Objects;

public final class ArrayUtil {

    private ArrayUtil() {
    }

    public static boolean contains(Object[] array, Object obj) {
        for (Object o : array) {
            if (Objects.equals(o, obj)) {
                return true;
            }
        }
        return false;
    }
}
