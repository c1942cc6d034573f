// Stand-in for the Pangle (CSJ) ad SDK: a self-rendered ad (TTFeedAd, TTDrawFeedAd) and its interaction events.
package com.bytedance.sdk.openadsdk;

import android.view.View;

public interface TTNativeAd {
    interface AdInteractionListener {
        void onAdClicked(View view, TTNativeAd ad);

        void onAdCreativeClick(View view, TTNativeAd ad);

        void onAdShow(View view, TTNativeAd ad);
    }
}
