/*
 * Assembles HCAdSlot request objects for the ad network, with one builder for splash ads and three
 * general builders that take an explicit pid and RequestInfo. Settings are resolved through
 * getValidatedConfigString: request-level app params first, then the slot's server config, then a
 * default. Each builder fetches the bid info for the request through
 * FeedbackBidInfoManager.takeBidInfoObj and copies its adn_ad_list and stat_info into the slot.
 * For splash ads, shake and gesture flags combine server config values with the request's own
 * forbid switches.
 */
package com.elravo.adn.huichuan.utils;

import com.elravo.adn.huichuan.api.HCAdSlot;
import com.elravo.api.RequestInfo;
import com.elravo.baseutil.LogUtil;
import com.elravo.baseutil.StringUtil;
import com.alibaba.fastjson.JSONObject;
import com.elravo.sdk.business.bidding.FeedbackBidInfoManager;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.business.engine.AdRequest;
import com.elravo.sdk.util.AdnUtils;

import java.util.Map;

public class HuichuanSplashUtil {

    private static final String TAG = "HCSplashUtil";
    /**
     * Splash height is always 0. The shake key depends on the network id: 1 uses the rtb key,
     * while 13, 14 and 15 use the brand key; any other id skips the lookup and leaves shakeValue
     * null.
     */
    public static HCAdSlot buildSplashRequest(AdRequest request, AdnInfo adnInfo) {
        int height = 0;

        LogUtil.log(TAG, "", "", "", "splash_type hc 打包配置的开屏默认值:" + 2);

        //支持加密
        boolean encryptRequest = request.getAdContext().getSdkConfig().getEncryptRequest();

        String shakeKey = null;
        String shakeValue = null;
        if(adnInfo.getAdnId() == 1){
            shakeKey = "hc_rtb_shake_accelertion";
        }else if(adnInfo.getAdnId() == 14 ||
                adnInfo.getAdnId() == 15 ||
                adnInfo.getAdnId() == 13){
            shakeKey = "hc_brand_shake_accelertion";
        }
        if(StringUtil.isNotEmpty(shakeKey)){
            // Accepts only non-empty values with exactly four comma-separated parts, such as
            // "1,2,3,4". "1,2,3," splits to three parts because split drops trailing empty
            // strings, so it is rejected and server config is tried next. If that also fails, the
            // empty default is returned.
            shakeValue = getValidatedConfigString(request, shakeKey, "", new ValueValidator() {
                @Override
                public boolean isValid(String value) {
                    return StringUtil.isNotEmpty(value) && value.split(",").length == 4;
                }
            });
        }
        final String shackValueKey = shakeValue;
        // Each of these three defaults to "1;35;1" when neither app params nor server config give
        // a non-empty value.
        String turnControl = getConfigString(request, "hc_shake_turn_control", "1;35;1");
        String twistControl = getConfigString(request, "hc_shake_twist_control", "1;35;1");
        String fallControl = getConfigString(request, "hc_shake_fall_control", "1;35;1");

        // These come only from app params and only for network id 1; in every other case they are
        // null.
        String shackAdSource = getRtbAppParam(request, adnInfo, "hc_shake_ad_source");
        String turnAdSource = getRtbAppParam(request, adnInfo, "hc_turn_ad_source");
        String twistAdSource = getRtbAppParam(request, adnInfo, "hc_twist_ad_source");
        String fallAdSource = getRtbAppParam(request, adnInfo, "hc_fall_ad_source");

        LogUtil.log(TAG, "", "", "", "摇一摇控制:" + shackValueKey);
        LogUtil.log(TAG, "", "", "", "摇一摇控制 AdSource:" + shackAdSource);
        LogUtil.log(TAG, "", "", "", "转一转控制:" + turnControl);
        LogUtil.log(TAG, "", "", "", "转一转控制 AdSource:" + turnAdSource);
        LogUtil.log(TAG, "", "", "", "扭一扭控制:" + twistControl);
        LogUtil.log(TAG, "", "", "", "扭一扭控制 AdSource:" + twistAdSource);
        LogUtil.log(TAG, "", "", "", "倒一倒控制:" + fallControl);
        LogUtil.log(TAG, "", "", "", "倒一倒控制 AdSource:" + fallAdSource);

        String respId = null;
        Map statInfo = null;
        // When no bid info is returned, respId and statInfo stay null. A stat_info that cannot be
        // read as a Map has its stack trace printed and stays null, while respId is still kept.
        JSONObject bidInfoObj = FeedbackBidInfoManager.getInstance().takeBidInfoObj(request); // 出价信息
        if(bidInfoObj != null) {
            respId = bidInfoObj.getString("adn_ad_list");
            try {
                statInfo = bidInfoObj.getObject("stat_info", Map.class);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        // Sensor jump-out needs both the shake control switch and the request's
        // enableJumpOutBySensor flag. Vertical mode is on when rotation style is forbidden or when
        // the request does not enable sensor jump-out.
        return new HCAdSlot.Builder()
                .setSlotId(adnInfo.getPlacementId())
                .setSlotKey(adnInfo.getSlotKey())
                .setServerConfig(request.getAdContext().getServerConfig())
                .setHeight(height)
                .setClickControlEnabled(true)
                .setShakeClickable(isShakeClickable(request, adnInfo))
                .setScrollUnlockable(isScrollUnlockable(request))
                .setDownloadStyle(getDownloadStyle(request, adnInfo))
                .setRequestInfo(request.getRequestInfo())
                .setRequireMobileNetworkDownloadConfirm(request.getRequestInfo().requireMobileNetworkDownloadConfirm) // 是否开启二次弹框
                .setEncryptRequest(encryptRequest)
                .setEnableJumpOutBySensor(isShakeControlEnabled(request) && request.getRequestInfo().enableJumpOutBySensor)// 是否支持双跳
                .setVerticalEnabled(request.getRequestInfo().forbidSplashRotationStyle  || !request.getRequestInfo().enableJumpOutBySensor)
                .setShakeTwistSource(turnControl)
                .setShakeTwistFallbackSource(twistControl)
                .setShakeFallbackControl(fallControl)
                .setShakeConfig(shackAdSource)
                .setShakeTwistControl(turnAdSource)
                .setShakeControlSource(twistAdSource)
                .setShakeFallbackSource(fallAdSource)
                .setSceneName(AdnUtils.getSceneName(request.getAdContext()))
                .setAdSourceData(shackValueKey)
                .setEngine(request)
                .setAdnInfo(adnInfo)
                .setAdnAdList(respId)
                .setStatInfo(statInfo)
                .build();
    }

    private static int getDownloadStyle(AdRequest request, AdnInfo adnInfo){
        // A per-slot, per-network integer that defaults to 0 when it is not configured.
        return request.getAdContext().getServerConfig().getAdnInt(request.getSlotKey(), adnInfo.getAdnId(), "hcsdk_splash_download_style", 0);
    }

    /**
     * The server config value defaults to 1, which means enabled, but a request with
     * forbidSplashShakeStyle set always gets false, whatever the config says.
     */
    private static boolean isShakeControlEnabled(AdRequest request) {
        //1:开启摇一摇and拓展手势 0:关闭摇一摇and拓展手势
        boolean shakeControl = request.getAdContext().getServerConfig().getSlotInt(request.getSlotKey(), "splash_shake_control", 1) == 1;
        //是否支持摇一摇 true:禁用摇一摇
        if (request.getRequestInfo().forbidSplashShakeStyle) {
            shakeControl = false;
        }
        return shakeControl;
    }

    /**
     * Defaults to clickable, since an unset value reads as 1.
     */
    private static boolean isShakeClickable(AdRequest request, AdnInfo adnInfo) {
        //1:可点击 0:不可点击
        return  request.getAdContext().getServerConfig().getAdnInt(request.getSlotKey(), adnInfo.getAdnId(), "sdk_shake_clickable", 1) == 1;
    }

    /**
     * A global switch with default 0, so scroll unlock is off unless it is configured as 1.
     */
    private static boolean isScrollUnlockable(AdRequest request) {
        //1:支持滑动解锁 0:不支持滑动解锁
        return request.getAdContext().getServerConfig().getInt("sdk_scroll_unlock_able", 0) == 1;
    }

    public static String getRtbAppParam(AdRequest request, AdnInfo adnInfo, String key ){
        String result = null;
        // Returns null when app params are absent, when the key is missing or when the network id
        // is not 1.
        if (request.getRequestInfo().appParams != null && adnInfo.getAdnId() == 1) {
            result = request.getRequestInfo().appParams.get(key);
        }
        return result;
    }


    /**
     * With no validator, the first non-empty value from app params or server config wins.
     */
    public static String getConfigString(AdRequest request, String key, String defaultValue) {
        return getValidatedConfigString(request, key, defaultValue, null);
    }

    /**
     * Lookup order is app params, then the slot's server config read with "" as its fallback, then
     * defaultValue. With a validator, each candidate must pass isValid, which may be handed null
     * for a missing app param; defaultValue itself is returned without validation.
     */
    public static String getValidatedConfigString(AdRequest request,
                                                   final String key,
                                                   String defaultValue,
                                                   ValueValidator validator) {
        String valueFromAppParam = null;
        if (request.getRequestInfo().appParams != null) {
            valueFromAppParam = request.getRequestInfo().appParams.get(key);
        }
        if (validator != null) {
            if (validator.isValid(valueFromAppParam)) {
                return valueFromAppParam;
            }
        } else {
            if (StringUtil.isNotEmpty(valueFromAppParam)) {
                return valueFromAppParam;
            }
        }

        String valueFromServerConfig = request.getAdContext().getServerConfig().getSlotString(request.getSlotKey(), key, "");
        if (validator != null) {
            if (validator.isValid(valueFromServerConfig)) {
                return valueFromServerConfig;
            }
        } else {
            if (StringUtil.isNotEmpty(valueFromServerConfig)) {
                return valueFromServerConfig;
            }
        }

        return defaultValue;
    }

    private static String getShakeParamIfValid(Map<String, String> customParams, String key) {
        String value = customParams.get(key);
        if (StringUtil.isNotEmpty(value) && value.split(",").length == 4) {
            return value;
        }
        return null;
    }

    /**
     * The callback used by getValidatedConfigString must handle a null argument, because a missing
     * app param is passed to it as null.
     */
    public interface ValueValidator {
        boolean isValid(String value);
    }


    /**
     * Takes the slot id from pid and the request info from the given object, rather than from
     * adnInfo and the request. It also sets the height, the request timeout, the cache save and
     * read flags, long click and the vertical display rate.
     */
    public static HCAdSlot buildHcAdRequest(AdRequest request, AdnInfo adnInfo, String pid, RequestInfo context, int height, long timeOut) {
        //支持加密
        boolean encryptRequest = request.getAdContext().getSdkConfig().getEncryptRequest();

        String respId = null;
        Map statInfo = null;
        JSONObject bidInfoObj = FeedbackBidInfoManager.getInstance().takeBidInfoObj(request); // 出价信息
        if(bidInfoObj != null) {
            respId = bidInfoObj.getString("adn_ad_list");
            try {
                statInfo = bidInfoObj.getObject("stat_info", Map.class);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        HCAdSlot result = new HCAdSlot.Builder()
                .setSlotId(pid)
                .setSlotKey(adnInfo.getSlotKey())
                .setServerConfig(request.getAdContext().getServerConfig())
                .setHeight(height)
                .setEncryptRequest(encryptRequest)
                .setRequestTimeout(timeOut)
                .setDownloadStyle(getDownloadStyle(request, adnInfo))
                .setRequestInfo(context)
                .setRequireMobileNetworkDownloadConfirm(request.getRequestInfo().requireMobileNetworkDownloadConfirm) // 是否开启二次弹框
                .setNeedSaveResponseData(request.getRequestInfo().huiChuanNeedSaveResponseData) // 是否需要保存返回数据
                .setNeedReadResponseDataFromLocal(request.getRequestInfo().huiChuanNeedReadResponseDataFromLocal) // 是是否需要优先使用缓存数据
                .setSceneName(AdnUtils.getSceneName(request.getAdContext()))
                .setEnableLongClick(request.getRequestInfo().enableHcLongClick)
                .setVerticalTypeDisplayRate(request.getRequestInfo().verticalTypeDisplayRate) //传入竖版媒体比例
                .setEngine(request)
                .setAdnInfo(adnInfo)
                .setAdnAdList(respId)
                .setStatInfo(statInfo)
                .build();
        // enabled is assigned directly on the built slot from isDrawNativeAd rather than through
        // the builder.
        result.enabled = request.getRequestInfo().isDrawNativeAd;
        return result;
    }

    /**
     * Uses setTimeout instead of setRequestTimeout and sets no height, cache, long-click or
     * display-rate options.
     */
    public static HCAdSlot buildTimedHcAdRequest(AdRequest request, AdnInfo adnInfo, String pid, long timeout, RequestInfo requestInfo) {
        //支持加密
        boolean encryptRequest = request.getAdContext().getSdkConfig().getEncryptRequest();

        Map statInfo = null;
        String respId = null;
        JSONObject bidInfoObj = FeedbackBidInfoManager.getInstance().takeBidInfoObj(request); // 出价信息
        if(bidInfoObj != null) {
            respId = bidInfoObj.getString("adn_ad_list");
            try {
                statInfo = bidInfoObj.getObject("stat_info", Map.class);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return new HCAdSlot.Builder()
                .setSlotId(pid)
                .setSlotKey(adnInfo.getSlotKey())
                .setServerConfig(request.getAdContext().getServerConfig())
                .setTimeout(timeout)
                .setEncryptRequest(encryptRequest)
                .setDownloadStyle(getDownloadStyle(request, adnInfo))
                .setRequestInfo(requestInfo)
                .setRequireMobileNetworkDownloadConfirm(request.getRequestInfo().requireMobileNetworkDownloadConfirm) // 是否开启二次弹框
                .setSceneName(AdnUtils.getSceneName(request.getAdContext()))
                .setEngine(request)
                .setAdnInfo(adnInfo)
                .setAdnAdList(respId)
                .setStatInfo(statInfo)
                .build();
    }


    /**
     * Configures the builder with the same calls, in the same order, as buildTimedHcAdRequest.
     */
    public static HCAdSlot buildDelayedHcAdRequest(AdRequest request, AdnInfo adnInfo, String pid, long timeout, RequestInfo requestInfo) {
        //支持加密
        boolean encryptRequest = request.getAdContext().getSdkConfig().getEncryptRequest();
        String respId = null;
        Map statInfo = null;
        JSONObject bidInfoObj = FeedbackBidInfoManager.getInstance().takeBidInfoObj(request); // 出价信息
        if(bidInfoObj != null) {
            respId = bidInfoObj.getString("adn_ad_list");
            try {
                statInfo = bidInfoObj.getObject("stat_info", Map.class);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return new HCAdSlot.Builder()
                .setSlotId(pid)
                .setSlotKey(adnInfo.getSlotKey())
                .setServerConfig(request.getAdContext().getServerConfig())
                .setTimeout(timeout)
                .setEncryptRequest(encryptRequest)
                .setDownloadStyle(getDownloadStyle(request, adnInfo))
                .setRequestInfo(requestInfo)
                .setRequireMobileNetworkDownloadConfirm(request.getRequestInfo().requireMobileNetworkDownloadConfirm) // 是否开启二次弹框
                .setSceneName(AdnUtils.getSceneName(request.getAdContext()))
                .setEngine(request)
                .setAdnInfo(adnInfo)
                .setAdnAdList(respId)
                .setStatInfo(statInfo)
                .build();
    }
}
