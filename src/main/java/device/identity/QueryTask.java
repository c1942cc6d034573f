/*
 * Reflective call returning the QueryHelper for the app context; arguments are ignored.
 */
package device.identity;

final class QueryTask extends ReflectionHelper.ReflectionCall {

    @Override
    public Object invoke(int type, long value, String text, Object extra) throws Throwable {
        return QueryHelper.of(AppHolder.getInstance().getContext());
    }
}
