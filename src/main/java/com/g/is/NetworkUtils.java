/*
 * Turns the active network into a short label for reporting.
 */
package com.g.is;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {
    // Names the active network: wifi, mobile, the type name of another network, or none.
    public static String getNetworkType(Context context) {
        // Any exception, such as one from a null context, gives the fallback label instead of
        // reaching the caller.
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            // An active network that isn't connected also reports none.
            if (info == null || !info.isConnected()) {
                return "none";
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return "wifi";
            }
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                return "mobile";
            }
            // Any other type reports the platform's type name.
            return info.getTypeName();
        } catch (Exception e) {
            return "unknow";
        }
    }
}
