/*
 * Callbacks for one ad page's lifecycle: shown, clicked, closed, video start, end and error, and
 * reward.
 */
package com.elravo.adn.huichuan.view;

/**
 * 汇川全屏广告页（{@link HCCommonActivity}、激励视频页）的展示、点击、关闭、视频播放与奖励回调
 */
public interface AdInteractionListener {

    void onAdShow();

    void onAdClick();

    void onAdClose();

    void onVideoStart();

    void onVideoComplete();

    void onVideoError(int what, int extra);

    void onReward();
}
