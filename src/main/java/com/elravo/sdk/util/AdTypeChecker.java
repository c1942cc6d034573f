/*
 * Decides whether a request's video material may be downgraded to an image. Draw native ads keep
 * their video; a null request info allows the downgrade.
 */
package com.elravo.sdk.util;

import com.elravo.api.RequestInfo;
import com.elravo.logger.util.RunLog;

/**
 * 判断请求的广告形态是否允许把视频素材降级为图片：Draw 信息流是全屏视频位，不降级
 */
public class AdTypeChecker {

    private static final String TAG = "AdTypeChecker";

    public static boolean check(RequestInfo requestInfo, String adnId) {
        if (requestInfo != null && requestInfo.isDrawNativeAd) {
            RunLog.d(TAG, "draw native ad keeps video, adn: " + adnId);
            return false;
        }
        return true;
    }
}
