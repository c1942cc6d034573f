/*
 * Reflective call that shuts down the ServiceLocator bound to the app context and returns null;
 * arguments are unused.
 */
package device.identity;

final class ShutdownTask extends ReflectionHelper.ReflectionCall {

    @Override
    public Object invoke(int type, long value, String text, Object extra) throws Throwable {
        ServiceLocator locator = ServiceLocator.of(AppHolder.getInstance().getContext());
        locator.shutdown();
        return null;
    }

}
