/*
 * Part of the stand-in for S2JDBC: how an entity class maps to its table, read from its JPA
 * annotations, and how values pass between fields and JDBC. Written from the project's entities
 * and callers.
 */
package org.seasar.extension.jdbc.manager;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Transient;

class EntityMeta {

    private static final Map<Class<?>, EntityMeta> CACHE = new ConcurrentHashMap<Class<?>, EntityMeta>();

    final Class<?> type;

    final String table;

    /** Persistent fields by property name, superclass fields first. */
    final Map<String, Field> columns = new LinkedHashMap<String, Field>();

    /** ManyToOne and OneToMany fields by property name. */
    final Map<String, Field> relations = new LinkedHashMap<String, Field>();

    Field id;

    /** The id's sequence, or null when the id is not generated. */
    String sequence;

    static EntityMeta of(Class<?> type) {
        return CACHE.computeIfAbsent(type, EntityMeta::new);
    }

    private EntityMeta(Class<?> type) {
        this.type = type;
        Table t = type.getAnnotation(Table.class);
        table = t != null && t.name().length() > 0 ? t.name() : snake(type.getSimpleName());
        List<Class<?>> chain = new ArrayList<Class<?>>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            chain.add(0, c);
        }
        for (Class<?> c : chain) {
            for (Field f : c.getDeclaredFields()) {
                int mod = f.getModifiers();
                if (!Modifier.isPublic(mod) || Modifier.isStatic(mod) || Modifier.isTransient(mod)
                        || f.isAnnotationPresent(Transient.class)
                        || columns.containsKey(f.getName()) || relations.containsKey(f.getName())) {
                    continue;
                }
                if (f.isAnnotationPresent(ManyToOne.class) || f.isAnnotationPresent(OneToMany.class)) {
                    relations.put(f.getName(), f);
                    continue;
                }
                columns.put(f.getName(), f);
                if (f.isAnnotationPresent(Id.class) && id == null) {
                    id = f;
                    SequenceGenerator g = f.getAnnotation(SequenceGenerator.class);
                    if (g == null) {
                        g = type.getAnnotation(SequenceGenerator.class);
                    }
                    if (g != null) {
                        sequence = g.sequenceName().length() > 0 ? g.sequenceName() : g.name();
                    }
                }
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
        return c != null && c.name().length() > 0 ? c.name() : snake(f.getName());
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
        OneToMany many = relation.getAnnotation(OneToMany.class);
        if (many == null) {
            return relation.getType();
        }
        if (many.targetEntity() != void.class) {
            return many.targetEntity();
        }
        return (Class<?>) ((ParameterizedType) relation.getGenericType()).getActualTypeArguments()[0];
    }

    /** The column of a ManyToOne that holds the key: JoinColumn name, else PROPERTY_ID. */
    static String joinColumn(Field manyToOne) {
        JoinColumn j = manyToOne.getAnnotation(JoinColumn.class);
        return j != null && j.name().length() > 0 ? j.name() : snake(manyToOne.getName()) + "_ID";
    }

    /** The column a ManyToOne refers to: referencedColumnName, else the target's id. */
    static String referencedColumn(Field manyToOne) {
        JoinColumn j = manyToOne.getAnnotation(JoinColumn.class);
        return j != null && j.referencedColumnName().length() > 0 ? j.referencedColumnName()
                : of(manyToOne.getType()).idColumn();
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
        if (type == Timestamp.class || type == java.util.Date.class) {
            return rs.getTimestamp(i);
        }
        if (type == java.sql.Date.class) {
            return rs.getDate(i);
        }
        return convert(rs.getObject(i), type);
    }

    static Object convert(Object value, Class<?> type) {
        if (value == null || type.isInstance(value)) {
            return value;
        }
        if (type == String.class) {
            return value.toString();
        }
        if (type == Boolean.class || type == boolean.class) {
            return value instanceof Boolean ? value : value instanceof Number
                    ? ((Number) value).intValue() != 0 : Boolean.valueOf(value.toString());
        }
        Number n = value instanceof Number ? (Number) value : value instanceof Boolean
                ? (((Boolean) value) ? 1 : 0) : new BigDecimal(value.toString());
        if (type == Integer.class || type == int.class) {
            return n.intValue();
        }
        if (type == Long.class || type == long.class) {
            return n.longValue();
        }
        if (type == Short.class || type == short.class) {
            return n.shortValue();
        }
        if (type == Double.class || type == double.class) {
            return n.doubleValue();
        }
        if (type == Float.class || type == float.class) {
            return n.floatValue();
        }
        if (type == BigDecimal.class) {
            return new BigDecimal(n.toString());
        }
        return value;
    }
}
