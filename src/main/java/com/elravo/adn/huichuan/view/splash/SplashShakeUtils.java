package com.elravo.adn.huichuan.view.splash;

import android.text.TextUtils;

/**
 * Checks the shake/turn sensor parameters of a splash ad: a comma-separated list of numbers (thresholds).
 */
public class SplashShakeUtils {

    public static boolean isParamValid(String param) {
        if (TextUtils.isEmpty(param)) {
            return false;
        }
        // Each item must parse as a float after trimming. "1.5, 2" passes; "1,,2" fails on the
        // empty item; "1,2," passes because split drops trailing empty items.
        for (String value : param.split(",")) {
            try {
                Float.parseFloat(value.trim());
            } catch (NumberFormatException e) {
                return false;
            }
        }
        return true;
    }
}
