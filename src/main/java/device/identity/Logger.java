/*
 * Writes a throwable as a warning under the device_identity log tag.
 */
package device.identity;

import android.util.Log;

public class Logger {
    public static void log(Throwable e) {
        Log.w("device_identity", e);
    }
}
