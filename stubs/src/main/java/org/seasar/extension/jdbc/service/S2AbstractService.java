/*
 * Stand-in for the S2JDBC S2AbstractService: the base of the project's services, bound to the
 * entity class given as its type argument. Written from its callers.
 */
package org.seasar.extension.jdbc.service;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
        Map<TypeVariable<?>, Type> bound = new HashMap<TypeVariable<?>, Type>();
        for (Class<?> c = getClass(); c != S2AbstractService.class; c = c.getSuperclass()) {
            if (!(c.getGenericSuperclass() instanceof ParameterizedType)) {
                continue;
            }
            ParameterizedType superType = (ParameterizedType) c.getGenericSuperclass();
            TypeVariable<?>[] vars = c.getSuperclass().getTypeParameters();
            Type[] args = superType.getActualTypeArguments();
            for (int i = 0; i < vars.length; i++) {
                Type arg = args[i];
                while (arg instanceof TypeVariable && bound.containsKey(arg)) {
                    arg = bound.get(arg);
                }
                if (arg instanceof ParameterizedType) {
                    arg = ((ParameterizedType) arg).getRawType();
                }
                bound.put(vars[i], arg);
            }
        }
        Type type = bound.get(S2AbstractService.class.getTypeParameters()[0]);
        if (type instanceof Class) {
            entityClass = (Class<T>) type;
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
