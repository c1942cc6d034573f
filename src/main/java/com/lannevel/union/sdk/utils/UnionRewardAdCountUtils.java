/*
 * Adds one per call to a reward ad count stored in the app's private shared preferences. Nothing
 * is counted while the SDK tool has no context.
 */
package com.lannevel.union.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.lannevel.union.sdk.AdUnionTool;

/**
 * 交付给宿主的自有ADX激励视频累计个数
 */
public class UnionRewardAdCountUtils {
    private static final String PREFS = "union_sdk_reward";
    private static final String KEY_COUNT = "reward_ad_count";

    public static void addRewardAdCount() {
        Context context = AdUnionTool.getAdTool().getContext();
        if (context == null) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // A missing key reads as 0, so the first call stores 1.
        prefs.edit().putInt(KEY_COUNT, prefs.getInt(KEY_COUNT, 0) + 1).apply();
    }
}
