/*
 * Reflective call entry that ignores all its arguments and returns IdHelper.getId for the context
 * held by AppHolder.
 */
package device.identity;

final class DelegatingIdProvider extends ReflectionHelper.ReflectionCall {

    @Override
    public Object invoke(int index, long flags, String key, Object extra)
            throws Throwable {
        return IdHelper.getId(AppHolder.getInstance().getContext());
    }
}
