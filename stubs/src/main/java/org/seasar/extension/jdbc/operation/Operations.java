/*
 * Stand-in for the S2JDBC Operations helper: only the order items this project uses. Written from
 * its callers.
 */
package org.seasar.extension.jdbc.operation;

import org.seasar.extension.jdbc.OrderByItem;

public class Operations {

    public static OrderByItem asc(CharSequence propertyName) {
        return new OrderByItem(propertyName, false);
    }

    public static OrderByItem desc(CharSequence propertyName) {
        return new OrderByItem(propertyName, true);
    }
}
