/*
 * Contract between a waterfall and the ad-network loaders: loaders report a load, a failure or a
 * wait, ask for the next layer or a fallback fill, and query whether the waterfall has any layers
 * left.
 */
package com.lannevel.union.sdk.waterfall;

import com.lannevel.union.sdk.UnionRewardVideoAd;

import java.util.List;

public interface WaterfallCallback {

    /**
     * 是否完成调用
     */
    boolean isFinished();

    /**
     * 是否完成调用
     */
    boolean isCallError(int errorCode, String errorMsg);

    /**
     * SDK填充，下一层瀑布流补余
     *
     * @param sdkTag     SDK 名称
     */
    void loadSdkAd(String sdkTag, String placeId);

    /**
     * 加载下一层瀑布流
     */
    void loadNextAd(String placeId);


    /**
     * 广告请求失败
     */
    void onError(String placeId);

    /**
     * 广告加载成功
     */
    void onLoaded(Object  adObj);


    /**
     * 等待其他请求完成
     */
    void onWaitBarrier();

    /**
     * 备用广告列表
     */
    void onBackupList(List<String> backups,UnionRewardVideoAd adObj);
}
