/*
 * Stand-in for migrate4j's Configure: holds the connection and the package of the Migration_<n>
 * classes. Written from its callers.
 */
package com.eroi.migrate;

import java.sql.Connection;

public class Configure {

    private static Connection connection;

    private static String packageName;

    public static void configure(Connection connection, String packageName) {
        Configure.connection = connection;
        Configure.packageName = packageName;
    }

    public static Connection getConnection() {
        return connection;
    }

    static String getPackageName() {
        return packageName;
    }
}
