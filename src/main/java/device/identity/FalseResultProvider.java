/*
 * Reflective call entry that ignores its arguments and always returns Boolean false.
 */
package device.identity;

/**
 * 布尔常量
 *
 */
final class FalseResultProvider extends ReflectionHelper.ReflectionCall {

    @Override
    protected Object invoke(int index, long flags, String key, Object extra)
            throws Throwable {
        return false;
    }
}
