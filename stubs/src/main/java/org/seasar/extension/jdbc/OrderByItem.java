/*
 * Stand-in for the S2JDBC OrderByItem: one property path with its direction. Written from its
 * callers.
 */
package org.seasar.extension.jdbc;

public class OrderByItem {

    private final CharSequence propertyName;

    private final boolean descending;

    public OrderByItem(CharSequence propertyName, boolean descending) {
        this.propertyName = propertyName;
        this.descending = descending;
    }

    public String getCriteria() {
        return propertyName + (descending ? " desc" : " asc");
    }
}
