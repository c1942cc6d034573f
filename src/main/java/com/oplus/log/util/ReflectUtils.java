/*
 * Looks up classes and static methods by reflection, catching every failure and returning null,
 * with a warning logged only when the debug flag is set. invokeStatic relies on findMethod, which
 * tries methods declared on the class, then public ones, then walks up the superclass chain.
 */
package com.oplus.log.util;

import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * 反射工具类
 */

public final class ReflectUtils {

    /**
     * Static flag shared by all calls; while false, failures stay silent.
     */
    public static boolean debug = false;
    private static String tag = "ReflectHelp";

    /**
     * 加载类
     *
     * @param className 类名
     */
    public static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (Throwable e) {
            if (debug)
                Log.w(tag, "reflect:" + e.getMessage());
        }
        return null;
    }


    /**
     * 反射调用静态方法
     */
    public static Object invokeStatic(Class cls, String methodName, Class[] methodArgTypes, Object[] methodArgVals) {
        if (cls != null && !TextUtils.isEmpty(methodName)) {
            try {
                Method method = findMethod(cls, methodName, methodArgTypes);
                if (method != null) {
                    // Lets private or protected declared methods be invoked.
                    method.setAccessible(true);
                    // The null receiver suits static methods only; an instance method throws here,
                    // is caught, and yields null. A void method also returns null.
                    return method.invoke(null, methodArgVals);
                }
            } catch (Throwable e) {
                if (debug)
                    Log.w(tag, "reflect:" + e.getMessage());
            }
        }
        return null;
    }


    private static Method findMethod(Class cls, String methodName, Class[] methodArgTypes) {
        if (cls == null || TextUtils.isEmpty(methodName)) {
            return null;
        }
        Method method = null;
        try {
            // getDeclaredMethod sees any access level but only this class; getMethod also finds
            // inherited public methods.
            method = cls.getDeclaredMethod(methodName, methodArgTypes);
        } catch (Exception e) {
            try {
                method = cls.getMethod(methodName, methodArgTypes);
            } catch (Exception e1) {
                // Recursion stops at a class with no superclass, such as Object, returning null.
                if (cls.getSuperclass() == null) {
                    return null;
                }
                method = findMethod(cls.getSuperclass(), methodName, methodArgTypes);
            }
        }
        return method;
    }

}
