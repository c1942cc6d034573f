/*
 * Thin static wrappers over inherited SettingsBase helpers. getPrefs returns the SharedPreferences
 * from getSettings, and both name getters pass a key through decorateName with the given profile.
 */
package device.identity;

import android.content.Context;
import android.content.SharedPreferences;

import com.bytedance.bdinstall.ud0b_2;

public class SettingsHelper extends SettingsBase {


    public static SharedPreferences getPrefs(Context context) {
        return getSettings(context);
    }

    public static String getInstallSetting(ud0b_2 profile) {
        return decorateName("ug_install_settings_pref", profile);
    }

    public static String getSetting(String name, ud0b_2 profile) {
        return decorateName(name, profile);
    }


}
