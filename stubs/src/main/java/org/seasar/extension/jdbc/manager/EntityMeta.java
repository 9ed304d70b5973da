/*
 * Part of the stand-in for S2JDBC: how an entity class maps to its table, read from its JPA
 * annotations, and how values pass between fields and JDBC. Written from the project's entities
 * and callers.
 */
package org.seasar.extension.jdbc.manager;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

class EntityMeta {

    private static final Map<Class<?>, EntityMeta> CACHE = new ConcurrentHashMap<Class<?>, EntityMeta>();

    final Class<?> type;

    final String table;

    /** Persistent fields by property name, in declaration order. */
    final Map<String, Field> columns = new LinkedHashMap<String, Field>();

    /** ManyToOne and OneToMany fields by property name. */
    final Map<String, Field> relations = new LinkedHashMap<String, Field>();

    Field id;

    /** The sequence the id is taken from. */
    String sequence;

    static EntityMeta of(Class<?> type) {
        return CACHE.computeIfAbsent(type, EntityMeta::new);
    }

    private EntityMeta(Class<?> type) {
        this.type = type;
        table = type.getAnnotation(Table.class).name();
        for (Field f : type.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers())) {
                continue;
            }
            if (f.isAnnotationPresent(ManyToOne.class) || f.isAnnotationPresent(OneToMany.class)) {
                relations.put(f.getName(), f);
                continue;
            }
            columns.put(f.getName(), f);
            if (f.isAnnotationPresent(Id.class)) {
                id = f;
                sequence = f.getAnnotation(SequenceGenerator.class).sequenceName();
            }
        }
    }

    /** userId -> USER_ID */
    static String snake(String name) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (i > 0 && Character.isUpperCase(c) && !Character.isUpperCase(name.charAt(i - 1))) {
                sb.append('_');
            }
            sb.append(Character.toUpperCase(c));
        }
        return sb.toString();
    }

    static String column(Field f) {
        Column c = f.getAnnotation(Column.class);
        return c != null ? c.name() : snake(f.getName());
    }

    /** The column of a property, or null when it has none. */
    String column(String property) {
        Field f = columns.get(property);
        return f == null ? null : column(f);
    }

    String idColumn() {
        return column(id);
    }

    /** The entity a ManyToOne or OneToMany field leads to. */
    static Class<?> target(Field relation) {
        if (relation.isAnnotationPresent(ManyToOne.class)) {
            return relation.getType();
        }
        return (Class<?>) ((ParameterizedType) relation.getGenericType()).getActualTypeArguments()[0];
    }

    /** The column of a ManyToOne that holds the key: JoinColumn name, else PROPERTY_ID. */
    static String joinColumn(Field manyToOne) {
        JoinColumn j = manyToOne.getAnnotation(JoinColumn.class);
        return j != null ? j.name() : snake(manyToOne.getName()) + "_ID";
    }

    /** The column a ManyToOne refers to: referencedColumnName, else the target's id. */
    static String referencedColumn(Field manyToOne) {
        JoinColumn j = manyToOne.getAnnotation(JoinColumn.class);
        return j != null ? j.referencedColumnName() : of(manyToOne.getType()).idColumn();
    }

    Object newInstance() {
        try {
            return type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static Object get(Field f, Object entity) {
        try {
            return f.get(entity);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sets a value converted to the field's type; null leaves a primitive field as it is. */
    static void set(Field f, Object entity, Object value) {
        value = convert(value, f.getType());
        if (value == null && f.getType().isPrimitive()) {
            return;
        }
        try {
            f.set(entity, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Reads column i of the current row as the given type (CLOBs as strings). */
    static Object read(ResultSet rs, int i, Class<?> type) throws SQLException {
        if (type == String.class) {
            return rs.getString(i);
        }
        return convert(rs.getObject(i), type);
    }

    /** BIGINT ids and keys held in Integer or int fields; other values pass as they are. */
    static Object convert(Object value, Class<?> type) {
        if ((type == Integer.class || type == int.class) && value instanceof Number) {
            return ((Number) value).intValue();
        }
        return value;
    }
}
