// Stand-in for the Pangle (CSJ) ad SDK: its manager, which makes the ad loader for a context.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {
    TTAdManager() {
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(BookedAd.context(context));
    }
}
