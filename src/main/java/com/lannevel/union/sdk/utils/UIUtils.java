/*
 * Converts between dp and pixels using the display density, and reports the screen width and
 * height in pixels or dp.
 */
package com.lannevel.union.sdk.utils;

import android.content.Context;

public class UIUtils {

    public static int dp2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    public static float px2dip(Context context, float px) {
        float density = context.getResources().getDisplayMetrics().density;
        // A non-positive density is treated as 1, so the division below never divides by zero or
        // flips the sign.
        if (density <= 0) {
            density = 1;
        }
        return px / density;
    }

    public static float getScreenWidthDp(Context context) {
        if (context == null) {
            // With no context, the width falls back to 640 dp, while getHeight returns 0.
            return 640f;
        }
        return px2dip(context, getScreenWidthInPx(context));
    }

    /**
     * 屏幕高度（dp）
     */
    public static float getHeight(Context context) {
        if (context == null) {
            return 0f;
        }
        return px2dip(context, getScreenHeightInPx(context));
    }

    public static int getScreenWidthInPx(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeightInPx(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
