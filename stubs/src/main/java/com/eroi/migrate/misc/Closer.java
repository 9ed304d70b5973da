/*
 * Stand-in for migrate4j's Closer: closes quietly. Written from its callers.
 */
package com.eroi.migrate.misc;

import java.sql.SQLException;
import java.sql.Statement;

public class Closer {

    public static void close(Statement statement) {
        if (statement != null) {
            try {
                statement.close();
            } catch (SQLException e) {
                // nothing to do
            }
        }
    }
}
