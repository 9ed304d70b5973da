/*
 * Stand-in for the S2JDBC S2AbstractService: the base of the project's services, bound to the
 * entity class given as its type argument. Written from its callers.
 */
package org.seasar.extension.jdbc.service;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

import javax.annotation.Resource;

import org.seasar.extension.jdbc.AutoSelect;
import org.seasar.extension.jdbc.JdbcManager;

public abstract class S2AbstractService<T> {

    @Resource
    protected JdbcManager jdbcManager;

    protected Class<T> entityClass;

    /** Finds T through the superclasses, e.g. UserService -> AbstractService<User> -> here. */
    @SuppressWarnings("unchecked")
    public S2AbstractService() {
        for (Class<?> c = getClass(); entityClass == null && c != S2AbstractService.class;
                c = c.getSuperclass()) {
            Type superType = c.getGenericSuperclass();
            if (superType instanceof ParameterizedType) {
                Type arg = ((ParameterizedType) superType).getActualTypeArguments()[0];
                if (arg instanceof Class) {
                    entityClass = (Class<T>) arg;
                }
            }
        }
    }

    protected AutoSelect<T> select() {
        return jdbcManager.from(entityClass);
    }

    public List<T> findAll() {
        return select().getResultList();
    }

    public int getCount() {
        return (int) select().getCount();
    }

    public int insert(T entity) {
        return jdbcManager.insert(entity).execute();
    }

    public int update(T entity) {
        return jdbcManager.update(entity).execute();
    }

    public int delete(T entity) {
        return jdbcManager.delete(entity).execute();
    }
}
