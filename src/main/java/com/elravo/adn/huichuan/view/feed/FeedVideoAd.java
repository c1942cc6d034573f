/*
 * Marker type for feed video ads; its only member is the listener for load, play, pause, resume,
 * completion and error.
 */
package com.elravo.adn.huichuan.view.feed;

/**
 * 信息流视频广告
 */
public interface FeedVideoAd {

    /**
     * 信息流视频的播放回调
     */
    interface VideoAdListener {
        void onVideoLoad();

        void onVideoAdStartPlay();

        void onVideoError(int what, int extra);

        void onVideoAdComplete();

        void onVideoAdContinuePlay();

        void onVideoAdPaused();
    }
}
