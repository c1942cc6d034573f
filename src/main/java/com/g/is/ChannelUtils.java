/*
 * Reads the channel string through the Walle channel reader. If that string is null or empty, it
 * returns the fixed value "no_sign" instead.
 */
package com.g.is;

import android.content.Context;
import android.text.TextUtils;

import com.meituan.android.walle.WalleChannelReader;

public class ChannelUtils {
    public static String getChannel(Context context) {
        String channel = WalleChannelReader.getChannel(context);
        if (TextUtils.isEmpty(channel))
            channel = "no_sign";
        return channel;
    }
}
