package com.fenralia.webpf.license;

import org.seasar.framework.util.ArrayUtil;

/**
 * Converting utility class.
 */
public class LicenseUtil {
    
    /**
     * product kind to product id
     */
    public static String getTarget(String kind) {
        // Inverse of getKind for the two known kinds. The comparison is case-sensitive, and a null
        // or unknown kind gives null.
        final String target;
        if (LicenseVariables.KIND_JUDE_SHARE.equals(kind)) {
            target = "JS";
        } else if (LicenseVariables.KIND_ASTAH_SHARE.equals(kind)) {
            target = "AS";
        } else {
            target = null;
        }
        return target;
    }

    /**
     * product id to product kind 
     */
    public static String getKind(String target) {
        // A null or unknown id gives null. Callers treat that as an invalid target.
        final String kind;
        if ("JS".equals(target)) {
            kind = LicenseVariables.KIND_JUDE_SHARE;
        } else if ("AS".equals(target)) {
            kind = LicenseVariables.KIND_ASTAH_SHARE;
        } else {
            kind = null;
        }
        return kind;
    }

    /**
     * Obtain the file name from the product id.
     * If product id is invalid, get empty string.
     */
    public static String getLicenseFileName(String target) {
        // Stays empty when the id is in neither TARGET_* array.
        String filename = "";
        if (ArrayUtil.contains(LicenseVariables.TARGET_JUDE_SHARES, target)) {
            filename = LicenseVariables.FILE_JUDE_SHARE;
        } else if (ArrayUtil.contains(LicenseVariables.TARGET_ASTAH_SHARES, target)) {
            filename = LicenseVariables.FILE_ASTAH_SHARE;
        }
        return filename;
    }
}
