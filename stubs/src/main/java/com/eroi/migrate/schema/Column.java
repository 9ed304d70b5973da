/*
 * Stand-in for migrate4j's Column: a column to add. Written from its callers.
 */
package com.eroi.migrate.schema;

public class Column {

    private final String name;

    private final String type;

    private final Object defaultValue;

    public Column(String name, String type, Object defaultValue) {
        this.name = name;
        this.type = type;
        this.defaultValue = defaultValue;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }
}
