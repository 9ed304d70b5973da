/*
 * Stand-in for the S2JDBC AutoBatchDelete interface: deletes a list of entities. Written from its
 * callers.
 */
package org.seasar.extension.jdbc;

public interface AutoBatchDelete<T> {

    int[] execute();
}
