/*
 * Sends messages to Android logcat, picking Log.v through Log.e by the type byte from 1 to 5. A
 * message is printed only when the caller's flag is set and LogConfig reports either enabled or
 * debug mode.
 */
package com.oplus.log.logger;

import android.util.Log;

import com.oplus.log.LogConfig;

public class ConsoleLogger extends BaseLogger {

    @Override
    public void print(String tag, String msg, boolean enabled, byte type) {
        if ((type < getLevel()) && (getLevel() == -1)) {
            return;
        }

        if (enabled && (LogConfig.isEnabled() || LogConfig.isDebug())) {
            switch (type) {
                case 1: {
                    Log.v(tag, msg);
                    break;
                }
                case 2: {
                    Log.d(tag, msg);
                    break;
                }
                case 3: {
                    Log.i(tag, msg);
                    break;
                }
                case 4: {
                    Log.w(tag, msg);
                    break;
                }
                case 5: {
                    Log.e(tag, msg);
                    break;
                }
                // Any type outside 1 to 5 is dropped without output.
                default: {
                    break;
                }
            }
        }
    }
}
