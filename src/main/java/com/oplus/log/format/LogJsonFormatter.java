/*
 * Turns one log entry into a JSON object string under short keys. It adds the current process
 * info, encoded, and the process id.
 */
package com.oplus.log.format;

import android.os.Process;

import com.oplus.log.LogConfig;
import com.oplus.log.util.DeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

public final class LogJsonFormatter {

    public final String format(String tag, String message, byte level) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("m", message);
            obj.put("t", tag);
            obj.put("l", level);
            obj.put("p", DeviceInfo.encodeProcess(DeviceInfo.getProcessInfo()));
            obj.put("pid", Process.myPid());
        } catch (JSONException e) {
            if (LogConfig.isDebug()) {
                e.printStackTrace();
            }
            // On a JSON error the caller still gets a string, made of this prefix and the error
            // text, rather than an exception.
            return "format exception:" + e.toString();
        }
        return obj.toString();
    }

}
