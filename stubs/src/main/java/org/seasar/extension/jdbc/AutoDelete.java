/*
 * Stand-in for the S2JDBC AutoDelete interface: runs the delete of one entity. Written from its callers.
 */
package org.seasar.extension.jdbc;

public interface AutoDelete<T> {

    int execute();
}
