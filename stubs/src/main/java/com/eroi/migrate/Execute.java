/*
 * Stand-in for migrate4j's Execute: schema changes on the connection given to Configure. Drops of
 * missing tables, columns or keys do nothing, and so does a foreign key that exists already or
 * whose tables are missing. Written from its callers.
 */
package com.eroi.migrate;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import com.eroi.migrate.misc.Closer;
import com.eroi.migrate.misc.SchemaMigrationException;
import com.eroi.migrate.schema.Column;
import com.eroi.migrate.schema.ForeignKey;

public class Execute {

    /** DDL takes no parameters, so the default is written as a literal. */
    public static void addColumn(Column column, String tableName) {
        Object value = column.getDefaultValue();
        String defaultValue = value == null ? ""
                : " DEFAULT '" + value.toString().replace("'", "''") + "'";
        run("ALTER TABLE " + tableName + " ADD " + column.getName() + " " + column.getType()
                + defaultValue);
    }

    public static void dropColumn(String columnName, String tableName) {
        try {
            DatabaseMetaData md = Configure.getConnection().getMetaData();
            if (!found(md.getColumns(null, null, tableName, null), "COLUMN_NAME", columnName)) {
                return;
            }
        } catch (SQLException e) {
            throw new SchemaMigrationException("Cannot read the columns of " + tableName, e);
        }
        run("ALTER TABLE " + tableName + " DROP COLUMN " + columnName);
    }

    /** The options (e.g. "ON DELETE CASCADE") follow the REFERENCES clause. */
    public static void addForeignKey(ForeignKey foreignKey, String options) {
        Connection connection = Configure.getConnection();
        try {
            if (!tableExists(connection, foreignKey.getParentTable())
                    || !tableExists(connection, foreignKey.getChildTable())
                    || foreignKeyExists(foreignKey)) {
                return;
            }
        } catch (SQLException e) {
            throw new SchemaMigrationException("Cannot read the tables of " + foreignKey.getName(), e);
        }
        run("ALTER TABLE " + foreignKey.getChildTable() + " ADD CONSTRAINT " + foreignKey.getName()
                + " FOREIGN KEY (" + foreignKey.getChildColumn() + ") REFERENCES "
                + foreignKey.getParentTable() + " (" + foreignKey.getParentColumn() + ") " + options);
    }

    public static void dropForeignKey(ForeignKey foreignKey) {
        try {
            if (!foreignKeyExists(foreignKey)) {
                return;
            }
        } catch (SQLException e) {
            throw new SchemaMigrationException("Cannot read the keys of "
                    + foreignKey.getChildTable(), e);
        }
        run("ALTER TABLE " + foreignKey.getChildTable() + " DROP CONSTRAINT " + foreignKey.getName());
    }

    public static void dropTable(String tableName) {
        try {
            if (!tableExists(Configure.getConnection(), tableName)) {
                return;
            }
        } catch (SQLException e) {
            throw new SchemaMigrationException("Cannot read the tables", e);
        }
        run("DROP TABLE " + tableName);
    }

    static boolean tableExists(Connection connection, String tableName) throws SQLException {
        return found(connection.getMetaData().getTables(null, null, tableName,
                new String[] { "TABLE" }), "TABLE_NAME", tableName);
    }

    private static boolean foreignKeyExists(ForeignKey foreignKey) throws SQLException {
        return found(Configure.getConnection().getMetaData().getImportedKeys(null, null,
                foreignKey.getChildTable()), "FK_NAME", foreignKey.getName());
    }

    /** Whether a metadata row has the name in the given column. */
    private static boolean found(ResultSet rs, String label, String name) throws SQLException {
        try {
            while (rs.next()) {
                if (name.equalsIgnoreCase(rs.getString(label))) {
                    return true;
                }
            }
            return false;
        } finally {
            rs.close();
        }
    }

    private static void run(String sql) {
        Statement statement = null;
        try {
            statement = Configure.getConnection().createStatement();
            statement.executeUpdate(sql);
        } catch (SQLException e) {
            throw new SchemaMigrationException("Failed: " + sql, e);
        } finally {
            Closer.close(statement);
        }
    }
}
