/*
 * Stand-in for migrate4j's Define: factories for the column and foreign key definitions the
 * migrations use. Written from its callers.
 */
package com.eroi.migrate;

import com.eroi.migrate.schema.Column;
import com.eroi.migrate.schema.ForeignKey;

public class Define {

    public enum DataTypes {
        BIGINT
    }

    /** An option of a column; only the default value is used. */
    public static class ColumnOption {

        private final Object defaultValue;

        ColumnOption(Object defaultValue) {
            this.defaultValue = defaultValue;
        }
    }

    public static ColumnOption defaultValue(Object value) {
        return new ColumnOption(value);
    }

    public static Column column(String name, DataTypes type, ColumnOption... options) {
        Object defaultValue = null;
        for (ColumnOption option : options) {
            defaultValue = option.defaultValue;
        }
        return new Column(name, type.name(), defaultValue);
    }

    public static ForeignKey foreignKey(String name, String parentTable, String parentColumn,
            String childTable, String childColumn) {
        return new ForeignKey(name, parentTable, parentColumn, childTable, childColumn);
    }
}
