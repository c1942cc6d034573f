// Stand-in for the ByteDance install/device-register SDK (bdinstall): its logger.
package com.bytedance.bdinstall;

import android.util.Log;

public class InstallLogger {
    public static void debug(String message) {
        Log.d("bdinstall", message);
    }
}
