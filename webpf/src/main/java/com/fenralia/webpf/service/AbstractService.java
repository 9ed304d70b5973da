/*
 * Generic base for entity services built on the Seasar2 JdbcManager. It adds lookups by id, by one
 * property equality and by raw SQL, and returns null or an empty list when the lookup id or value
 * is null. The id and property lookups have a "joined" variant that runs through selectJoined,
 * which subclasses override to add their own joins. The injected authUserDto holds the logged-in
 * user's data, which subclasses read for permission and membership checks.
 */
package com.fenralia.webpf.service;

import com.fenralia.webpf.dto.AuthUserDto;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.seasar.extension.jdbc.AutoSelect;
import org.seasar.extension.jdbc.service.S2AbstractService;
import org.seasar.extension.jdbc.where.SimpleWhere;
import org.seasar.framework.log.Logger;

public abstract class AbstractService<T> extends S2AbstractService<T> {
    protected final transient Logger      logger          = Logger.getLogger(getClass());

    /** Webアプリのデータ保存ルート */
    public File                           dataStore;

    @Resource
    protected AuthUserDto     authUserDto;

    /**
     * The default adds no joins. Overrides add inner joins, which also drop any row whose related
     * entity is missing.
     */
    protected AutoSelect<T> selectJoined() {
        return select();
    }

    public T findById(Integer id) {
        return findById(id, false);
    }

    /**
     * A null id returns null without querying. getSingleResult expects at most one matching row.
     */
    public T findById(Integer id, boolean joined) {
        if (id == null) {
            return null;
        }
        return (joined ? selectJoined() : select())
            .id(id)
            .getSingleResult();
    }

    /**
     * Looks up any entity class by id, not only this service's type, so callers cast the result,
     * as CommentService.checkExists does.
     */
    public Object findById(Class<?> entityType, Integer id) {
        if (id == null) {
            return null;
        }
        return jdbcManager
            .from(entityType)
            .id(id)
            .getSingleResult();
    }

    public T findSingleResultBy(String propertyName, Object value) {
        return findSingleResultBy(propertyName, value, false);
    }
    
    public T findSingleResultBy(String propertyName, Object value, boolean joined) {
        if (propertyName == null || value == null) {
            return null;
        }
        return (joined ? selectJoined() : select())
            .where(new SimpleWhere().eq(propertyName, value))
            .getSingleResult();
    }
    
    public List<T> findBy(String propertyName, Object value) {
        return findBy(propertyName, value, false);
    }
    
    /**
     * A null name or value returns a new empty list, while findSingleResultBy returns null for the
     * same input.
     */
    public List<T> findBy(String propertyName, Object value, boolean joined) {
        if (propertyName == null || value == null) {
            return new ArrayList<T>();
        }
        return (joined ? selectJoined() : select())
            .where(new SimpleWhere().eq(propertyName, value))
            .getResultList();
    }

    /**
     * Maps the SQL result rows onto this service's entityClass, with params bound in order.
     */
    public T findSingleResultBySql(String sql, Object... params) {
        return jdbcManager
            .selectBySql(entityClass, sql, params)
            .getSingleResult();
    }

    public List<T> findBySql(String sql, Object... params) {
        return jdbcManager
            .selectBySql(entityClass, sql, params)
            .getResultList();
    }
}
