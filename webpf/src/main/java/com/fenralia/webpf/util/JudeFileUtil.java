/*
 * Classifies file names by extension for the model file types the application handles; each check
 * passes the name's last extension to FilenameUtils.isExtension.
 */
package com.fenralia.webpf.util;

import org.apache.commons.io.FilenameUtils;

public class JudeFileUtil {
    public static final String BIZ_FILE_EXTENSION = "jbiz";
    public static final String PRO_FILE_EXTENSION = "jude";
    public static final String THINK_FILE_EXTENSION = "juth";
    public static final String ASTAH_FILE_EXTENSION = "asta";
    public static final String HRTM_FILE_EXTENSION = "rtcm";
    /**
     * Pro covers both jude and asta, so "x.asta" is a Pro project.
     */
    public static final String[] PRO_FILE_EXTENSIONS = new String[] { PRO_FILE_EXTENSION, ASTAH_FILE_EXTENSION };
    /**
     * Adds juth to the Pro extensions, so "x.asta" is also a Jude project, while "x.jbiz" and
     * "x.rtcm" are in neither group.
     */
    public static final String[] JUDE_EXTENSIONS = new String[] { PRO_FILE_EXTENSION, THINK_FILE_EXTENSION,
            ASTAH_FILE_EXTENSION };
    public static final String LICENSE_FILE_EXTENSION = "xml";

    public static boolean isJudeProject(String name) {
        return FilenameUtils.isExtension(name, JUDE_EXTENSIONS);
     }
    
    public static boolean isBizProject(String name) {
        return FilenameUtils.isExtension(name, BIZ_FILE_EXTENSION);
     }
    
    public static boolean isProProject(String name) {
    	return FilenameUtils.isExtension(name, PRO_FILE_EXTENSIONS);
    }
    
    public static boolean isHrtmProject(String name) {
        return FilenameUtils.isExtension(name, HRTM_FILE_EXTENSION);
     }

    public static boolean isThinkProject(String name) {
       return FilenameUtils.isExtension(name, THINK_FILE_EXTENSION);
    }
    
    /**
     * Any name ending in .xml counts as a license file.
     */
    public static boolean isLicenseFile(String name) {
       return FilenameUtils.isExtension(name, LICENSE_FILE_EXTENSION);
    }
    
}
