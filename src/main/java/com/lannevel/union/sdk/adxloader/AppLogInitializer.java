/*
 * Starts a third-party conversion-tracking SDK at most once per process when a non-empty id is
 * given, and lets the SDK ask GlobalConfig for the OAID on demand. Success is reported through
 * AdEventReporter and ReportHandler; a thrown exception is reported as a failed init.
 */
package com.lannevel.union.sdk.adxloader;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.lannevel.adx.sdk.base.GlobalConfig;
import com.lannevel.adx.sdk.tracker.ReportHandler;
import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.report.AdEventReporter;
import com.lannevel.union.sdk.utils.UnionActivityUtils;

import java.util.HashMap;

public final class AppLogInitializer {

    /**
     * Set only after the SDK start call returns without throwing, and it makes later calls do
     * nothing. It is not synchronized.
     */
    private static boolean sdkInitialized;

    public static void initAppLog(final Context context, final String bytedId, boolean debug) {
        try {
            // An empty id or an earlier successful start skips everything, including the reports.
            if (!TextUtils.isEmpty(bytedId) && !sdkInitialized) {
                com.bytedance.ads.convert.uc38.uc38_2 bd = new com.bytedance.ads.convert.uc38.uc38_2();
                bd.స(debug);
                bd.ʀ(true);
                bd.ഋ(false);
                // The SDK calls this provider itself, so the OAID is read from GlobalConfig at
                // each call rather than captured here.
                bd.స(new com.bytedance.ads.convert.u280.u280_2() {
                    @Override
                    public String స() {
                        return GlobalConfig.getOAID();
                    }
                });

                // With a foreground activity the activity overload is used. Otherwise context is
                // cast to Application, so any other context throws ClassCastException, which the
                // catch below reports as a failed init.
                Activity activity = UnionActivityUtils.getInstance().getCurrentActivity();
                if (activity != null) {
                    com.bytedance.ads.convert.uc38_2.స.స(context, bd, activity);
                } else {
                    com.bytedance.ads.convert.uc38_2.స.స((Application) context, bd);
                }

                sdkInitialized = true;
                AdEventReporter.reportAdInit("mea", 1, bytedId);

                HashMap<String, String> extraMap = new HashMap<>();
                extraMap.put("source", "mea");
                ReportHandler.onCoreEvent("tt_sdk_init", extraMap);
            }
        } catch (Exception e) {
            // Failure is reported with status 0 and the exception message, or an empty string when
            // there is none. sdkInitialized stays false, so a later call tries again.
            AdEventReporter.reportAdInit("mea", 0, e.getMessage() == null ? "" : e.getMessage());
            BLogger.d("UAD_LOG", "initAppLog error:" + e.getMessage());

            e.printStackTrace();
        }
    }
}
