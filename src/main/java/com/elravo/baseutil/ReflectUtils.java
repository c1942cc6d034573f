/*
 * Static helpers over Java reflection: read a static field, call a static or instance method by
 * name even when it is private, collect a class's interfaces, and give the zero value of a type.
 * The String-named invokeStatic overloads resolve the class with Class.forName and hand off to
 * invokeStaticMethod, turning every failure into null. invokeStaticMethod and invoke let
 * exceptions through.
 */
package com.elravo.baseutil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.LinkedHashSet;
import java.util.Set;

public class ReflectUtils {

    /**
     * Any failure returns null, including a missing field or an instance field read without a
     * target. Callers cannot tell that apart from a static field that holds null.
     */
    public static Object getStaticField(Class<?> clazz, String name) {
        try {
            Field field = clazz.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(null);
        } catch (Exception e) {
            return null;
        }
    }

    public static Object invokeStaticMethod(Class<?> clazz, String name, Class<?>[] paramTypes, Object[] args)
            throws Exception {
        // getDeclaredMethod finds only methods declared on this exact class, not inherited ones.
        Method method = clazz.getDeclaredMethod(name, paramTypes);
        method.setAccessible(true);
        return method.invoke(null, args);
    }

    public static Object invokeStatic(String className, String name) {
        return invokeStatic(className, name, new Class<?>[0], new Object[0]);
    }

    /**
     * @return what the method returned, or null when the class or method is not there or failed
     */
    public static Object invokeStatic(String className, String name, Class<?>[] paramTypes, Object[] args) {
        try {
            return invokeStaticMethod(Class.forName(className), name, paramTypes, args);
        } catch (Exception e) {
            return null;
        }
    }

    public static Object invoke(Object target, Class<?> clazz, String name, Class<?>[] paramTypes, Object... args)
            throws Exception {
        Method method = clazz.getDeclaredMethod(name, paramTypes);
        method.setAccessible(true);
        return method.invoke(target, args);
    }

    public static Class<?>[] getAllInterfaces(Class<?> type) {
        Set<Class<?>> interfaces = new LinkedHashSet<>();
        // Walks the superclass chain and adds each class's directly implemented interfaces.
        // Interfaces that those interfaces extend are not added. The LinkedHashSet drops repeats
        // and keeps subclass-first order.
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Class<?> i : c.getInterfaces()) {
                interfaces.add(i);
            }
        }
        return interfaces.toArray(new Class<?>[0]);
    }

    public static Object getDefaultValue(Class<?> type) {
        // Reference types and void have no primitive default, so they give null.
        if (!type.isPrimitive() || type == void.class) {
            return null;
        }
        if (type == boolean.class) {
            return false;
        }
        if (type == char.class) {
            return (char) 0;
        }
        if (type == long.class) {
            return 0L;
        }
        if (type == float.class) {
            return 0f;
        }
        if (type == double.class) {
            return 0d;
        }
        if (type == byte.class) {
            return (byte) 0;
        }
        if (type == short.class) {
            return (short) 0;
        }
        // Only int is left among the primitives at this point, so this returns Integer 0.
        return 0;
    }
}
