/*
 * Converts dp to whole pixels, rounding to nearest: 10dp at density 1.5 is 15.
 */
package com.ixtavio.cmn.an.ui.screen;

import android.content.Context;

public class ScreenUtils {

    public static int dipToPx(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
