/*
 * Keeps a per-day count in shared preferences, keyed by the date as yyyyMMdd, and compares it with
 * the server's click limit to decide whether the again-dialog's feed ad may be shown. Keys for
 * earlier days stay in the file; a new date simply starts from 0.
 */
package com.lannevel.union.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.union.sdk.AdUnionTool;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 当天"再看一个"弹窗里信息流广告的点击次数，达到服务器下发的上限后当天不再展示弹窗广告
 */
public class DailyCounter {
    private static final String PREFS = "union_sdk_daily";
    private static final DailyCounter instance = new DailyCounter();

    public static DailyCounter getInstance() {
        return instance;
    }

    public boolean getCanShowAd() {
        int limit = AdTool.getAdTool().getAdxManager().getClickLimit();
        // A limit of 0 or less means there is no cap.
        return limit <= 0 || getTodayCount() < limit;
    }

    public void addCount() {
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            // Without a context the count is neither stored nor read, so getCanShowAd then sees 0.
            prefs.edit().putInt(today(), getTodayCount() + 1).apply();
        }
    }

    private int getTodayCount() {
        SharedPreferences prefs = getPrefs();
        return prefs == null ? 0 : prefs.getInt(today(), 0);
    }

    private static SharedPreferences getPrefs() {
        Context context = AdUnionTool.getAdTool().getContext();
        return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static String today() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }
}
