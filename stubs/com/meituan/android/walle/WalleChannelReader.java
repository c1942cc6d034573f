// Stand-in for Meituan's Walle channel reader: the channel from the APK signing block (id 0x71777777, JSON).
package com.meituan.android.walle;

import android.content.Context;

import device.identity.ApkSigningBlockReader;

import org.json.JSONObject;

import java.util.Map;

public class WalleChannelReader {
    public static String getChannel(Context context) {
        try {
            Map<Integer, String> pairs = ApkSigningBlockReader.readPairsFromFile(context.getApplicationInfo().sourceDir);
            if (pairs == null || !pairs.containsKey(0x71777777)) {
                return null;
            }
            return new JSONObject(pairs.get(0x71777777)).optString("channel", null);
        } catch (Exception e) {
            return null;
        }
    }
}
