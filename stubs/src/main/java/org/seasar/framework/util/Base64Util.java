/*
 * Stand-in for the Seasar2 Base64Util: decode through java.util.Base64's MIME decoder (line breaks
 * allowed). Written from its callers.
 */
package org.seasar.framework.util;

import java.util.Base64;

public final class Base64Util {

    private Base64Util() {
    }

    public static byte[] decode(String data) {
        return Base64.getMimeDecoder().decode(data);
    }
}
