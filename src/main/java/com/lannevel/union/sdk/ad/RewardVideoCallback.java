/*
 * Base for "gdt" rewarded-video listeners; each instance starts with its own wrapper tagged "gdt",
 * which subclasses fill in.
 */
package com.lannevel.union.sdk.ad;

import com.qq.e.ads.rewardvideo.RewardVideoADListener;

/**
 * 广点通激励视频的回调，带着它交付的广告包装
 */
public abstract class RewardVideoCallback implements RewardVideoADListener {
    public RewardVideoAdWrapper adWrapper = new RewardVideoAdWrapper("gdt");
    // 下载类广告的下载开始只上报一次
    protected boolean handle;
}
