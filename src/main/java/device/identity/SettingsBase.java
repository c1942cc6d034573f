/*
 * Gives access to one SharedPreferences file, opened through a LazyProvider that receives the
 * Context as the first create argument, and builds preference names from a prefix and a
 * UserProfile whose flags are checked in order.
 */
package device.identity;

import android.content.Context;
import android.content.SharedPreferences;

import com.bytedance.bdinstall.UserProfile;

class SettingsBase {
    private static final LazyProvider<SharedPreferences> settingsHolder = new LazyProvider<SharedPreferences>() {
        @Override
        protected Object create(Object[] args) {
            Context context = (Context) args[0];
            // Mode 0 is Context.MODE_PRIVATE.
            return context.getSharedPreferences("ug_install_settings_pref", 0);
        }
    };

    public static SharedPreferences getSettings(Context context) {
        return settingsHolder.get(context);
    }

    public static String decorateName(String prefix, UserProfile profile) {
        if (profile.isOverseas()) {
            prefix = prefix + "";
        }
        if (profile.isLite()) {
            prefix = prefix + "";
        }
        // A debug profile returns here; otherwise the prefix is returned after the overseas and
        // lite steps.
        if (profile.isDebug()) {
            return prefix + "";
        }
        return prefix;
    }
}
