/*
 * Reflective call returning the UdidHelper for the app context; arguments are ignored.
 */
package device.identity;

final class UdidTask extends ReflectionHelper.ReflectionCall {
    @Override
    public Object invoke(int type, long value, String text, Object extra) throws Throwable {
        return UdidHelper.of(AppHolder.getInstance().getContext());
    }
}
