package com.elravo.sdk.util;

import com.elravo.adn.base.utils.PackageUtils;
import com.elravo.baseutil.StringUtil;
import com.elravo.baseutil.ThreadUtil;

import java.util.Map;

/**
 * Watches for an app to be installed: looks the package up every few seconds, a bounded number of times, and answers
 * once, as soon as it is installed or when the checks run out.
 */
public class AppInstallHelper {

    private static final long CHECK_INTERVAL_MILLIS = 5000;
    /**
     * Twelve checks 5 s apart: after about 60 s at most, the answer is false.
     */
    private static final int MAX_CHECK_TIMES = 12;

    public interface InstallCallback {
        void onResult(String installedPackage, Map<String, String> params, boolean installed);
    }

    public static void checkInstalled(String packageName, Map<String, String> params, InstallCallback callback) {
        // An empty package or a null callback schedules nothing and never answers.
        if (StringUtil.isEmpty(packageName) || callback == null) {
            return;
        }
        // Even the first check waits one interval. Nothing is checked at once.
        check(packageName, params, callback, 1);
    }

    private static void check(final String packageName, final Map<String, String> params,
            final InstallCallback callback, final int times) {
        ThreadUtil.runOnPoolDelayed(4, new Runnable() {
            @Override
            public void run() {
                boolean installed = PackageUtils.isAppInstalled(packageName, ContextUtil.getApplication());
                // The callback runs exactly once, on the first check that finds the app or on the
                // twelfth check.
                if (installed || times >= MAX_CHECK_TIMES) {
                    callback.onResult(packageName, params, installed);
                } else {
                    check(packageName, params, callback, times + 1);
                }
            }
        }, CHECK_INTERVAL_MILLIS);
    }
}
