/*
 * Stand-in for migrate4j's ForeignKey: a named key from a child column to a parent column.
 * Written from its callers.
 */
package com.eroi.migrate.schema;

public class ForeignKey {

    private final String name;

    private final String parentTable;

    private final String parentColumn;

    private final String childTable;

    private final String childColumn;

    public ForeignKey(String name, String parentTable, String parentColumn, String childTable,
            String childColumn) {
        this.name = name;
        this.parentTable = parentTable;
        this.parentColumn = parentColumn;
        this.childTable = childTable;
        this.childColumn = childColumn;
    }

    public String getName() {
        return name;
    }

    public String getParentTable() {
        return parentTable;
    }

    public String getParentColumn() {
        return parentColumn;
    }

    public String getChildTable() {
        return childTable;
    }

    public String getChildColumn() {
        return childColumn;
    }
}
