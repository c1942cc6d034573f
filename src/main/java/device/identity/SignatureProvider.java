/*
 * Reflective call entry that returns the raw bytes of the first signature in this app's
 * PackageInfo, or null when none are present.
 */
package device.identity;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

final class SignatureProvider extends ReflectionHelper.ReflectionCall {

    @Override
    public Object invoke(int index, long flags, String key, Object extra)
            throws Throwable {
        Context context = AppHolder.getInstance().getContext();
        // 64 = PackageManager.GET_SIGNATURES
        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 64);
        Signature[] signatures = packageInfo.signatures;
        // A failed package lookup throws NameNotFoundException out of invoke. Only the first
        // signature is used, even when there are several.
        if (signatures != null && signatures.length > 0) {
            Signature signature = signatures[0];
            return signature.toByteArray();
        }
        return null;
    }

}
