/*
 * Stand-in for the S2JDBC AutoInsert interface: runs the insert of one entity. Written from its callers.
 */
package org.seasar.extension.jdbc;

public interface AutoInsert<T> {

    int execute();
}
