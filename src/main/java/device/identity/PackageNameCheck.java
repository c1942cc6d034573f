/*
 * Reflection call that reads the application context's package name and then always returns
 * Boolean.FALSE, whatever its arguments.
 */
package device.identity;

import android.content.Context;

final class PackageNameCheck extends ReflectionHelper.ReflectionCall {
    @Override
    protected Object invoke(int code, long arg, String tag, Object extra) {
        Context context = AppHolder.getInstance().getContext();
        int defaultValue = Constants2.DEFAULT_VALUE;
        context.getPackageName();
        return Boolean.FALSE;
    }
}
