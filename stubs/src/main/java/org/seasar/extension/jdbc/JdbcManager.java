/*
 * Stand-in for the S2JDBC JdbcManager interface: only the members this project calls.
 * Written from its callers.
 */
package org.seasar.extension.jdbc;

import java.util.List;

public interface JdbcManager {

    <T> AutoSelect<T> from(Class<T> baseClass);

    /** Entities are filled by column name; other classes take the first column. */
    <T> SqlSelect<T> selectBySql(Class<T> baseClass, String sql, Object... params);

    <T> AutoInsert<T> insert(T entity);

    <T> AutoUpdate<T> update(T entity);

    <T> AutoDelete<T> delete(T entity);

    <T> AutoBatchDelete<T> deleteBatch(List<T> entities);
}
