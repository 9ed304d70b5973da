/*
 * Stand-in for the S2JDBC JdbcManager implementation over a DataSource: one connection per
 * statement, autocommit, always closed. SQL errors become SQLRuntimeException, unique-key
 * violations EntityExistsException. Written from the project's callers.
 */
package org.seasar.extension.jdbc.manager;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.EntityExistsException;
import javax.persistence.NonUniqueResultException;
import javax.sql.DataSource;

import org.seasar.extension.jdbc.AutoBatchDelete;
import org.seasar.extension.jdbc.AutoDelete;
import org.seasar.extension.jdbc.AutoInsert;
import org.seasar.extension.jdbc.AutoSelect;
import org.seasar.extension.jdbc.AutoUpdate;
import org.seasar.extension.jdbc.JdbcManager;
import org.seasar.extension.jdbc.SqlSelect;
import org.seasar.framework.exception.SQLRuntimeException;

/**
 * Runs each statement on its own DataSource connection, closed right away, with no transaction of
 * its own. SQL failures become SQLRuntimeException, and SQLState 23505 on an update becomes
 * EntityExistsException. Entity mapping comes from EntityMeta's cached reflection.
 */
public class JdbcManagerImpl implements JdbcManager {

    interface ResultHandler<R> {
        R handle(ResultSet rs) throws SQLException;
    }

    private DataSource dataSource;

    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public <T> AutoSelect<T> from(Class<T> baseClass) {
        return new AutoSelectImpl<T>(this, baseClass);
    }

    public <T> SqlSelect<T> selectBySql(final Class<T> baseClass, final String sql,
            final Object... params) {
        return new SqlSelect<T>() {
            public List<T> getResultList() {
                return query(sql, params, rs -> {
                    List<T> result = new ArrayList<T>();
                    while (rs.next()) {
                        result.add(baseClass.isAnnotationPresent(Entity.class)
                                ? toEntity(rs, baseClass)
                                : baseClass.cast(EntityMeta.read(rs, 1, baseClass)));
                    }
                    return result;
                });
            }

            public T getSingleResult() {
                return single(getResultList(), sql);
            }
        };
    }

    /** Null for no result; more than one is an error. */
    static <T> T single(List<T> list, String query) {
        if (list.size() > 1) {
            throw new NonUniqueResultException(list.size() + " results for " + query);
        }
        return list.isEmpty() ? null : list.get(0);
    }

    /** Fills the fields whose column names match the result's column labels. */
    private static <T> T toEntity(ResultSet rs, Class<T> type) throws SQLException {
        EntityMeta meta = EntityMeta.of(type);
        T entity = type.cast(meta.newInstance());
        ResultSetMetaData md = rs.getMetaData();
        for (int i = 1; i <= md.getColumnCount(); i++) {
            for (Field f : meta.columns.values()) {
                if (EntityMeta.column(f).equalsIgnoreCase(md.getColumnLabel(i))) {
                    EntityMeta.set(f, entity, EntityMeta.read(rs, i, f.getType()));
                }
            }
        }
        return entity;
    }

    /** A null id takes one NEXT VALUE of its sequence before the INSERT. */
    public <T> AutoInsert<T> insert(final T entity) {
        return () -> {
            EntityMeta meta = EntityMeta.of(entity.getClass());
            // The id always comes from this one statement form, whatever the database. S2JDBC
            // builds the sequence call from its dialect.
            if (EntityMeta.get(meta.id, entity) == null) {
                EntityMeta.set(meta.id, entity, query("CALL NEXT VALUE FOR " + meta.sequence,
                        new Object[0], rs -> rs.next() ? rs.getObject(1) : null));
            }
            List<String> names = new ArrayList<String>();
            List<String> marks = new ArrayList<String>();
            List<Object> values = new ArrayList<Object>();
            for (Field f : meta.columns.values()) {
                names.add(EntityMeta.column(f));
                marks.add("?");
                values.add(EntityMeta.get(f, entity));
            }
            return update("INSERT INTO " + meta.table + " (" + String.join(", ", names)
                    + ") VALUES (" + String.join(", ", marks) + ")", values.toArray());
        };
    }

    /** Writes every column but the id, nulls included. */
    public <T> AutoUpdate<T> update(final T entity) {
        return () -> {
            EntityMeta meta = EntityMeta.of(entity.getClass());
            List<String> sets = new ArrayList<String>();
            List<Object> values = new ArrayList<Object>();
            for (Field f : meta.columns.values()) {
                // No version column is checked or incremented here, unlike S2JDBC, which does both
                // for a @Version property.
                if (f != meta.id) {
                    sets.add(EntityMeta.column(f) + " = ?");
                    values.add(EntityMeta.get(f, entity));
                }
            }
            values.add(EntityMeta.get(meta.id, entity));
            return update("UPDATE " + meta.table + " SET " + String.join(", ", sets) + " WHERE "
                    + meta.idColumn() + " = ?", values.toArray());
        };
    }

    public <T> AutoDelete<T> delete(final T entity) {
        return () -> {
            EntityMeta meta = EntityMeta.of(entity.getClass());
            return update("DELETE FROM " + meta.table + " WHERE " + meta.idColumn() + " = ?",
                    EntityMeta.get(meta.id, entity));
        };
    }

    public <T> AutoBatchDelete<T> deleteBatch(final List<T> entities) {
        return () -> {
            int[] counts = new int[entities.size()];
            for (int i = 0; i < counts.length; i++) {
                // Each entity is deleted by its own statement and connection, not as one JDBC
                // batch as in S2JDBC.
                counts[i] = delete(entities.get(i)).execute();
            }
            return counts;
        };
    }

    <R> R query(String sql, Object[] params, ResultHandler<R> handler) {
        try (Connection con = dataSource.getConnection();
                PreparedStatement ps = con.prepareStatement(sql)) {
            bind(ps, params);
            try (ResultSet rs = ps.executeQuery()) {
                return handler.handle(rs);
            }
        } catch (SQLException e) {
            throw new SQLRuntimeException(e);
        }
    }

    int update(String sql, Object... params) {
        try (Connection con = dataSource.getConnection();
                PreparedStatement ps = con.prepareStatement(sql)) {
            bind(ps, params);
            return ps.executeUpdate();
        } catch (SQLException e) {
            if ("23505".equals(e.getSQLState())) {
                throw new EntityExistsException(e.getMessage(), e);
            }
            throw new SQLRuntimeException(e);
        }
    }

    private static void bind(PreparedStatement ps, Object[] params) throws SQLException {
        for (int i = 0; i < params.length; i++) {
            ps.setObject(i + 1, params[i]);
        }
    }
}
