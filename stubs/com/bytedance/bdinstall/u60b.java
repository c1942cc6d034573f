// Stand-in for the ByteDance install/device-register SDK (bdinstall): its worker looper (obfuscated names; here the main looper).
package com.bytedance.bdinstall;

import android.os.Handler;
import android.os.Looper;

public class u60b {
    public static Looper స() {
        return Looper.getMainLooper();
    }

    public static void ഋ(Runnable runnable) {
        new Handler(స()).post(runnable);
    }
}
