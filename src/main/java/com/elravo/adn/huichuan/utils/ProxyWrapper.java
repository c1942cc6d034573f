/*
 * Wraps an object in a dynamic proxy that implements all of its interfaces and forwards each call
 * through a weak reference. The proxy therefore does not keep the object alive. Once the object is
 * collected, calls return the default value for the method's return type instead of reaching it.
 */
package com.elravo.adn.huichuan.utils;

import com.elravo.baseutil.ReflectUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * 创建代理的帮助类。
 */
public final class ProxyWrapper {
    private ProxyWrapper() {
    }

    /**
     * 为 targetObject 创建一个代理，代理方法调用时将会转发调用到真正的targetObject对象。
     *
     * @param targetObject 被代理的对象。
     * @return 已创建的代理对象。若 targetObject 为空或者不接受代理，则返回原始值。
     */
    public static <T> T wrap(T targetObject) {
        if (targetObject == null) {
            return null;
        }
        try {
            Class<?> type = targetObject.getClass();
            Class<?>[] interfaces = ReflectUtils.getAllInterfaces(type);
            // A class with no interfaces cannot be proxied, so the object itself is returned. Any
            // reflection failure also falls through to returning it.
            if (interfaces.length > 0) {
                return (T) Proxy.newProxyInstance(type.getClassLoader(), interfaces, new ProxyWrapper.WeakInvocationHandler<T>(targetObject));
            }
        } catch (Throwable e) {
        }
        return targetObject;
    }

    private static class WeakInvocationHandler<T> implements InvocationHandler {
        /**
         * Only a weak reference is held, so the caller must keep the real object strongly
         * reachable for calls to keep arriving.
         */
        private WeakReference<T> targetRef;

        WeakInvocationHandler(T object) {
            this.targetRef = new WeakReference<T>(object);
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws IllegalAccessException, InvocationTargetException {
            T target = this.targetRef.get();
            if (target == null) {
                return ReflectUtils.getDefaultValue(method.getReturnType());
            }
            // An exception thrown by the target comes back from Method.invoke wrapped in
            // InvocationTargetException.
            return method.invoke(target, args);
        }
    }
}
