/*
 * Reports launcher shortcut starts as u_click_shortcut events and answers, for several phone
 * makers, whether the screen has a notch. Three of the checks call hidden system classes by
 * reflection; a missing class or method, or a failed call, makes them log and return false. The
 * remaining check asks the package manager for a system feature.
 */
package org.cocos2dx.javascript.box.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.appbox.baseutils.LogUtils;

import java.lang.reflect.Method;
import java.util.HashMap;

import org.cocos2dx.javascript.box.boxtracker.MultiProcessBoxTracker;

public class Utils {
    private static final String TAG = "Utils";
    // the extra a launcher shortcut of the game starts the activity with
    private static final String EXTRA_SHORTCUT = "shortcut";

    // counts a start from a launcher shortcut
    public static void onShortcutClickReport(Intent intent) {
        // A null intent, or one without the extra, gives null, which isEmpty treats like "", so
        // nothing is reported.
        String shortcut = intent == null ? null : intent.getStringExtra(EXTRA_SHORTCUT);
        if (!TextUtils.isEmpty(shortcut)) {
            HashMap<String, String> map = new HashMap<>();
            map.put("shortcut", shortcut);
            MultiProcessBoxTracker.onEvent("u_click_shortcut", map);
        }
    }

    // the vendors' notch checks before Android P
    public static boolean hasNotchHw(Context context) {
        try {
            Class<?> notchSizeUtil = context.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method hasNotchInScreen = notchSizeUtil.getMethod("hasNotchInScreen");
            // hasNotchInScreen is static, so invoke ignores the class object passed as receiver; a
            // null result would throw on unboxing, and the catch handles that too.
            return (Boolean) hasNotchInScreen.invoke(notchSizeUtil);
        } catch (Exception e) {
            LogUtils.log(TAG, "hasNotchHw: " + e);
            return false;
        }
    }

    public static boolean hasNotchXiaoMi(Context context) {
        try {
            Class<?> systemProperties = context.getClassLoader().loadClass("android.os.SystemProperties");
            Method getInt = systemProperties.getMethod("getInt", String.class, int.class);
            // getInt returns the default 0 when the property is unset, so only a value of exactly
            // 1 counts as a notch.
            return (Integer) getInt.invoke(systemProperties, "ro.miui.notch", 0) == 1;
        } catch (Exception e) {
            LogUtils.log(TAG, "hasNotchXiaoMi: " + e);
            return false;
        }
    }

    public static boolean hasNotchOPPO(Context context) {
        // A device that does not declare the feature returns false without any reflection.
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    public static boolean hasNotchVIVO(Context context) {
        try {
            Class<?> ftFeature = context.getClassLoader().loadClass("android.util.FtFeature");
            Method isFeatureSupport = ftFeature.getMethod("isFeatureSupport", int.class);
            // 0x20: the screen has a notch
            return (Boolean) isFeatureSupport.invoke(ftFeature, 0x20);
        } catch (Exception e) {
            LogUtils.log(TAG, "hasNotchVIVO: " + e);
            return false;
        }
    }
}
