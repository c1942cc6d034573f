/*
 * Tests the build against ROM traits: Build.DISPLAY and Build.BRAND against a name from
 * Strings.decode, DISPLAY for "flyme", and the ro.build.version.opporom property for ColorOS.
 */
package device.identity;

import android.os.Build;
import android.text.TextUtils;

class RomInfo {
    private static String name() {
        return (String) Strings.decode(16777217, 0, 0L, "", new byte[0]);
    }

    static boolean isAospLike() {
        return !TextUtils.isEmpty(name()) && Build.DISPLAY != null && Build.DISPLAY.toLowerCase().contains(name());
    }

    static boolean isFlyme() {
        return Build.DISPLAY != null && Build.DISPLAY.toLowerCase().contains("flyme");
    }

    static boolean isBrandMatch() {
        return Build.BRAND != null && Build.BRAND.equalsIgnoreCase(name());
    }

    static boolean isColorOs() {
        // PropertyReader returns an empty string both for an unset property and for a failed read,
        // so either case reads as not ColorOS.
        return !TextUtils.isEmpty(PropertyReader.get("ro.build.version.opporom"));
    }

    static String getUiString() {
        return PropertyReader.get(name());
    }
}
