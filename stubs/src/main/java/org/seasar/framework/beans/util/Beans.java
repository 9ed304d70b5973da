/*
 * Stand-in for the Seasar2 Beans copy utility: createAndCopy(..).execute() and copy(..).execute()
 * with no options. Written from its callers and the docs (outside-api.md §1 Beans).
 *
 * Properties are the public instance fields (inherited ones too), as in all the project's copied
 * classes. Every field of the source that the destination has, non-final, is copied by name, nulls
 * too (a null into a primitive gives its zero), boxed values into primitives and back (Integer
 * color into int, Boolean active into boolean); a value of another type is skipped. Getters and
 * setters are not read: ReplyCommentDto's comment, which the original leaves out for its two
 * setters, is private and so left out here too.
 */
package org.seasar.framework.beans.util;

import java.lang.invoke.MethodType;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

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

    private static void copyProperties(Object src, Object dest) {
        try {
            for (Field d : dest.getClass().getFields()) {
                Field f;
                try {
                    f = src.getClass().getField(d.getName());
                } catch (NoSuchFieldException e) {
                    continue;
                }
                if (Modifier.isStatic(f.getModifiers()) || Modifier.isStatic(d.getModifiers())
                        || Modifier.isFinal(d.getModifiers())) {
                    continue;
                }
                Object value = convert(f.get(src), d.getType());
                if (value != NO) {
                    d.set(dest, value);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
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
