/*
 * Converts dp to pixels using the display density, rounding half up for non-negative results.
 */
package com.lannevel.union.sdk.utils;

import android.content.Context;

public class PxUtils {

    public static int dpToPx(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
