/*
 * Reflective call entry that returns true only when the telephony service is available and reports
 * the SIM as ready; otherwise it returns false.
 */
package device.identity;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * 获取 Sim 卡状态
 *
 */
final class SimStateProvider extends ReflectionHelper.ReflectionCall {

    @Override
    public Object invoke(int index, long flags, String key, Object extra)
            throws Throwable {
        Boolean result = false;

        // A null service from getSystemService yields false instead of a NullPointerException.
        Context context = AppHolder.getInstance().getContext().getApplicationContext();
        TelephonyManager telephonyManager =
                (TelephonyManager) context.getSystemService(
                        (String) Strings.decode(16777217, 0, 0L, "", new byte[]{}));
        // 5 = TelephonyManager.SIM_STATE_READY
        if ((telephonyManager != null) && (telephonyManager.getSimState() == 5)) {
            result = true;
        }
        return result;
    }
}
