/*
 * Stand-in for the S2JDBC AutoUpdate interface: runs the update of one entity. Written from its callers.
 */
package org.seasar.extension.jdbc;

public interface AutoUpdate<T> {

    int execute();
}
