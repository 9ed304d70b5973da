package com.fenralia.webpf.migrations;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.sql.SQLException;

import org.apache.commons.io.FileUtils;
import org.h2.tools.RunScript;
import org.h2.tools.Script;

public class MigrationH2 {
    public static void exportH2v1_1Database(String dbPath, String out) throws SQLException,
            IOException {
        Script.execute("jdbc:h2:file:" + dbPath, "sa", "", out);
        System.out.println(String.format("Exported %s to %s", dbPath, out));
    }

    public static void importAsH2v1_2Database(String dbPath, String in) throws SQLException,
            IOException {
        RunScript.execute("jdbc:h2:file:" + dbPath, "sa", "", in, null, false);
        System.out.println(String.format("Imported %s using %s", dbPath, in));
    }
    
    /**
     * args[0] is the H2 database path used in the JDBC URL; args[1] is the script file, written by
     * the export, read by the import and deleted when the JVM exits.
     */
    public static void main(String[] args) throws Exception {
        String parent = (new File(args[0])).getParent();
        // The whole directory is copied to a sibling ending in ".back" before any .db file below
        // is deleted.
        FileUtils.copyDirectory(new File(parent), new File(parent + ".back"));
        exportH2v1_1Database(args[0], args[1]);
        // Removing the .db files makes the import rebuild the database from the script alone.
        File[] dbFiles = new File(parent).listFiles(getFileExtensionFilter(".db"));
        for (File f : dbFiles) {
            f.delete();
        }
        importAsH2v1_2Database(args[0], args[1]);
        (new File(args[1])).deleteOnExit();
    }
    
    public static FilenameFilter getFileExtensionFilter(final String extension) {
        return new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return name.endsWith(extension);
            }
        };
    }
}
