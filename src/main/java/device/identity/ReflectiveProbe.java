/*
 * Loads a class by decoded name, builds it with its no-argument constructor, and calls a decoded
 * no-argument method on it. A true result maps to a decoded string and false maps to null. Any
 * failure returns null, including a missing class or method, a non-Boolean result, or a null
 * result that makes booleanValue throw.
 */
package device.identity;

import java.lang.reflect.Method;

final class ReflectiveProbe extends ReflectionHelper.ReflectionCall {
    @Override
    public Object invoke(int api, long keyOrDefault, String pkgOrNull, Object valueOrNull) throws Throwable {
        String value;
        try {
            Class<?> probeClass = Class.forName((String) Strings.decode(16777217, 0, 0L, "", new byte[0]));
            String str = (String) Strings.decode(16777217, 0, 0L, "", new byte[0]);
            Method probeMethod = probeClass.getDeclaredMethod(str, new Class[0]);
            Boolean flag = false;
            // setAccessible lets the method be invoked even when it is private.
            probeMethod.setAccessible(true);
            Object newInstance = probeClass.newInstance();
            if (newInstance != null) {
                Object result = probeMethod.invoke(newInstance, new Object[0]);
                flag = (Boolean) result;
            }
            if (flag.booleanValue()) {
                value = (String) Strings.decode(16777217, 0, 0L, "", new byte[0]);
            } else {
                value = null;
            }
        } catch (Throwable th) {
            String str3 = (String) Strings.decode(16777217, 0, 0L, "", new byte[0]);
            value = null;
        }
        return value;
    }
}
