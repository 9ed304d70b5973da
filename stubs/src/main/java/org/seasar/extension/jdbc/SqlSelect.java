/*
 * Stand-in for the S2JDBC SqlSelect interface (a query written in SQL). Written from its callers.
 */
package org.seasar.extension.jdbc;

import java.util.List;

public interface SqlSelect<T> {

    List<T> getResultList();

    T getSingleResult();
}
