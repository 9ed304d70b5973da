/*
 * Executes one SQL update or DDL string on the connection Configure holds, always closing the
 * statement but leaving the connection open.
 */
package com.fenralia.webpf.migrations;

import com.eroi.migrate.Configure;
import com.eroi.migrate.misc.Closer;

import java.sql.SQLException;
import java.sql.Statement;

public class MigrationUtil {
    public static void executeQuery(String query) throws SQLException {
        Statement statement = null;
        try {
            statement = Configure.getConnection().createStatement();
            statement.executeUpdate(query);
        } finally {
            Closer.close(statement);
        }
        
    }
}
