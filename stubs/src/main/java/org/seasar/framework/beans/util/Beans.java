/*
 * Stand-in for the Seasar2 Beans copy utility: createAndCopy(..).execute() and copy(..).execute()
 * with no options. Written from its callers and the docs (outside-api.md §1 Beans).
 *
 * Properties are public instance fields (inherited ones too) and public getters / setters. Every
 * property readable in the source and writable in the destination is copied by name, nulls too
 * (a null into a primitive gives its zero), boxed values into primitives and back (Integer color
 * into int, Boolean active into boolean); a value of another type is skipped. A property with two
 * setters of different types is left out, as the original does.
 */
package org.seasar.framework.beans.util;

import java.lang.invoke.MethodType;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Beans {

    private static final Object NO = new Object();

    private Beans() {
    }

    public static <T> CreateAndCopy<T> createAndCopy(Class<T> destClass, Object src) {
        return new CreateAndCopy<T>(destClass, src);
    }

    public static Copy copy(Object src, Object dest) {
        return new Copy(src, dest);
    }

    public static class Copy {

        private final Object src;

        private final Object dest;

        Copy(Object src, Object dest) {
            this.src = src;
            this.dest = dest;
        }

        public void execute() {
            copyProperties(src, dest);
        }
    }

    public static class CreateAndCopy<T> {

        private final Class<T> destClass;

        private final Object src;

        CreateAndCopy(Class<T> destClass, Object src) {
            this.destClass = destClass;
            this.src = src;
        }

        public T execute() {
            T dest;
            try {
                dest = destClass.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create " + destClass.getName(), e);
            }
            copyProperties(src, dest);
            return dest;
        }
    }

    private static final class Property {
        Field field;
        Method getter;
        Method setter;
        boolean dropped;

        boolean readable() {
            return !dropped && (getter != null || field != null);
        }

        boolean writable() {
            return !dropped && (setter != null || field != null && !Modifier.isFinal(field.getModifiers()));
        }

        Class<?> type() {
            return setter != null ? setter.getParameterTypes()[0] : field.getType();
        }
    }

    private static void copyProperties(Object src, Object dest) {
        Map<String, Property> from = properties(src.getClass());
        try {
            for (Map.Entry<String, Property> entry : properties(dest.getClass()).entrySet()) {
                Property s = from.get(entry.getKey());
                Property d = entry.getValue();
                if (s == null || !s.readable() || !d.writable()) {
                    continue;
                }
                Object value = convert(s.getter != null ? s.getter.invoke(src) : s.field.get(src), d.type());
                if (value == NO) {
                    continue;
                }
                if (d.setter != null) {
                    d.setter.invoke(dest, value);
                } else {
                    d.field.set(dest, value);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException(e.getCause());
        }
    }

    private static Map<String, Property> properties(Class<?> clazz) {
        Map<String, Property> properties = new LinkedHashMap<>();
        for (Field field : clazz.getFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                properties.computeIfAbsent(field.getName(), k -> new Property()).field = field;
            }
        }
        for (Method method : clazz.getMethods()) {
            String name = method.getName();
            int count = method.getParameterCount();
            if (Modifier.isStatic(method.getModifiers()) || method.isBridge() || name.equals("getClass")) {
                continue;
            }
            if (count == 0 && name.startsWith("get") && name.length() > 3 && method.getReturnType() != void.class) {
                property(properties, name.substring(3)).getter = method;
            } else if (count == 0 && name.startsWith("is") && name.length() > 2 && method.getReturnType() == boolean.class) {
                property(properties, name.substring(2)).getter = method;
            } else if (count == 1 && name.startsWith("set") && name.length() > 3) {
                Property p = property(properties, name.substring(3));
                if (p.setter != null && p.setter.getParameterTypes()[0] != method.getParameterTypes()[0]) {
                    p.dropped = true;
                }
                p.setter = method;
            }
        }
        return properties;
    }

    private static Property property(Map<String, Property> properties, String suffix) {
        String name = suffix.length() > 1 && Character.isUpperCase(suffix.charAt(1)) && Character.isUpperCase(suffix.charAt(0))
                ? suffix : Character.toLowerCase(suffix.charAt(0)) + suffix.substring(1);
        return properties.computeIfAbsent(name, k -> new Property());
    }

    /** The value as the type: a null gives a primitive its zero; NO when it does not fit. */
    private static Object convert(Object value, Class<?> type) {
        if (value == null) {
            return type.isPrimitive() ? Array.get(Array.newInstance(type, 1), 0) : null;
        }
        Class<?> t = type.isPrimitive() ? MethodType.methodType(type).wrap().returnType() : type;
        return t.isInstance(value) ? value : NO;
    }
}
