/*
 * Stand-in for migrate4j's Engine: the schema version lives in the one-row table VERSION (column
 * VERSION), created when first written; no table means version 0. migrate(n) runs up() of
 * <package>.Migration_<i> for i = current+1 .. n, recording each version reached. Written from
 * its callers.
 */
package com.eroi.migrate;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import com.eroi.migrate.misc.SchemaMigrationException;

public class Engine {

    public static int getCurrentVersion(Connection connection) throws SQLException {
        if (!Execute.tableExists(connection, "VERSION")) {
            return 0;
        }
        try (Statement st = connection.createStatement();
                ResultSet rs = st.executeQuery("SELECT MAX(VERSION) FROM VERSION")) {
            return rs.next() ? rs.getInt(1) : 0;
        }
    }

    /** Stops at the first missing Migration_<i>; a failing step leaves the last one recorded. */
    public static void migrate(int version) {
        Connection connection = Configure.getConnection();
        try {
            for (int i = getCurrentVersion(connection) + 1; i <= version; i++) {
                Class<?> type;
                try {
                    type = Class.forName(Configure.getPackageName() + ".Migration_" + i, true,
                            Thread.currentThread().getContextClassLoader());
                } catch (ClassNotFoundException e) {
                    break;
                }
                ((Migration) type.getDeclaredConstructor().newInstance()).up();
                setVersion(connection, i);
            }
        } catch (Exception e) {
            throw new SchemaMigrationException("Migration failed", e);
        }
    }

    private static void setVersion(Connection connection, int version) throws SQLException {
        if (!Execute.tableExists(connection, "VERSION")) {
            try (Statement st = connection.createStatement()) {
                st.executeUpdate("CREATE TABLE VERSION (VERSION INT NOT NULL)");
            }
        }
        try (PreparedStatement ps = connection.prepareStatement("UPDATE VERSION SET VERSION = ?")) {
            ps.setInt(1, version);
            if (ps.executeUpdate() > 0) {
                return;
            }
        }
        try (PreparedStatement ps = connection.prepareStatement("INSERT INTO VERSION VALUES (?)")) {
            ps.setInt(1, version);
            ps.executeUpdate();
        }
    }
}
