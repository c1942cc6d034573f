// Stand-in for the Tencent GDT (YLH) ad SDK: the video events of a native ad's media view. The app's listeners
// implement it in two forms (onVideoReady() / onVideoReady(long), onVideoClicked() / onVideoClick() and onVideoLoop());
// both sets are here, each method empty unless overridden, and the stand-in calls both forms.
package com.qq.e.ads.nativ;

import com.qq.e.comm.util.AdError;

public interface NativeADMediaListener {
    default void onVideoInit() {
    }

    default void onVideoLoading() {
    }

    default void onVideoReady() {
    }

    default void onVideoReady(long duration) {
    }

    default void onVideoLoaded(int duration) {
    }

    default void onVideoStart() {
    }

    default void onVideoPause() {
    }

    default void onVideoResume() {
    }

    default void onVideoCompleted() {
    }

    default void onVideoError(AdError error) {
    }

    default void onVideoStop() {
    }

    default void onVideoLoop() {
    }

    default void onVideoClick() {
    }

    default void onVideoClicked() {
    }
}
