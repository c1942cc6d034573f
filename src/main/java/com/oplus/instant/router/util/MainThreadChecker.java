/*
 * Reports whether the caller runs on the main Looper's thread; a thread without a Looper gets
 * false.
 */
package com.oplus.instant.router.util;

import android.os.Looper;

public class MainThreadChecker {
    public static boolean isMainThread() {
        return (Looper.myLooper() == Looper.getMainLooper());
    }
}
