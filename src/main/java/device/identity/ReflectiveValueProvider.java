/*
 * Reflective call entry that loads a class and constructs it with the application context. It then
 * calls a declared method that takes one String and returns a Double, and returns that value
 * truncated to an int as a decimal string.
 */
package device.identity;

import android.content.Context;

import java.lang.reflect.Method;

/**
 * 反射获取属性值
 *
 */
final class ReflectiveValueProvider extends ReflectionHelper.ReflectionCall {

    @Override
    public Object invoke(int index, long flags, String key, Object extra)
            throws Throwable {
        // Defaults to 0.0, so any failure in the reflective chain yields the string "0".
        double value = 0.0;

        Context ctx = AppHolder.getInstance().getContext();
        try {
            Class clazz = Class.forName(new String(ChecksUtil.transform((String) Strings.decode(16777217, 0, 0L, "",
                    new byte[]{}))));
            Object obj = clazz.getConstructor(new Class[]{Context.class}).newInstance(ctx);
            Method lastMethod = clazz.getDeclaredMethod(
                    new String(ChecksUtil.transform((String) Strings.decode(16777217, 0, 0L, "",
                            new byte[]{}))),
                    new Class[]{String.class}
            );

            // setAccessible allows the declared method to be invoked even if it is not public.
            lastMethod.setAccessible(true);
            value = ((Double) lastMethod.invoke(
                    obj, new Object[]{new String(ChecksUtil.transform((String) Strings.decode(16777217, 0, 0L, "",
                            new byte[]{})))})).doubleValue();
        } catch (Throwable e) {
        }

        // The int cast truncates toward zero; for example, 3.9 becomes "3" and -3.9 becomes "-3".
        return Integer.toString((int) value);
    }
}
