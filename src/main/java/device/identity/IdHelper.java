/*
 * Reads the platform's Settings.Secure ANDROID_ID through the context's content resolver and
 * returns it as an Object.
 */
package device.identity;

import android.content.Context;
import android.provider.Settings;

class IdHelper {
    static Object getId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
