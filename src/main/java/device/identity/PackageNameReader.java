/*
 * ReflectionCall that returns the package name from the shared AppHolder context, or an empty
 * string when no context is set.
 */
package device.identity;

import android.content.Context;

final class PackageNameReader extends ReflectionHelper.ReflectionCall {
    @Override
    public Object invoke(int api, long keyOrDefault, String pkgOrNull, Object valueOrNull) throws Throwable {
        Context ctx = AppHolder.getInstance().getContext();
        return ctx != null ? ctx.getPackageName() : "";
    }
}
