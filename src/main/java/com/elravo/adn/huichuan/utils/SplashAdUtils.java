/*
 * Supports splash ads by loading their images and choosing the sensor parameter string for shake
 * and turn interactions. preloadSplashImages starts one load per image and counts completions, so
 * its callback fires once every load has reported, with failures collected. The two resolve
 * methods search the same sources in order: the product's own sensor data, then a real-time outer
 * parameter keyed by network id for listed slots, then slot config, then a slot fallback. Both
 * write the chosen value and its source into dynamic stats.
 */
package com.elravo.adn.huichuan.utils;

import android.content.Context;
import android.text.TextUtils;

import androidx.core.util.Pair;

import com.elravo.adn.huichuan.api.HCAdSlot;
import com.elravo.adn.huichuan.constant.HcErrorCode;
import com.elravo.adn.huichuan.view.splash.SplashAd2;
import com.elravo.api.IRealTimeDataCallback;
import com.elravo.baseutil.StringUtil;
import com.elravo.logger.util.RunLog;
import com.elravo.sdk.business.ad.AdnProduct;
import com.elravo.sdk.business.engine.AdSdkBase;
import com.elravo.sdk.business.splash.utils.SplashImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 开屏广告工具类，用于预加载广告素材以及解析 sensor 配置
 */
public class SplashAdUtils {

    /**
     * 预加载开屏广告的素材，加载时会记录每个素材加载的错误信息
     */
    public static void preloadSplashImages(SplashAd2 splashAd2, Context context, final ResultCallback<List<Pair<String, String>>> callback) {
        // Atomic counters keep the completion count and the overall success flag consistent across
        // load callbacks.
        final AtomicInteger downloadCount = new AtomicInteger(0);
        final AtomicBoolean allSuccess = new AtomicBoolean(true);
        // The total counts the main or alternate image, plus one for an extra image and one for an
        // interaction image. For example, an extra URL together with an interaction image gives 3.
        int total = StringUtil.isNotEmpty(splashAd2.getExtraImageUrl()) ? 2 : 1;
        if (splashAd2.hasInteractionImage()) {
            ++total;
        }
        final int total_temp = total;
        // Collects a (url, errorMsg) pair for each failed load; the list is passed to the callback
        // as its result.
        final List<Pair<String, String>> errors = new ArrayList<>();
        SplashImageLoader.ImageLoadCallback listener = new SplashImageLoader.ImageLoadCallback() {
            @Override
            public void onLoaded(boolean success, String url, String errorMsg) {
                downloadCount.incrementAndGet();
                if (!success) { // 下载图片失败
                    allSuccess.set(false);
                    HcErrorCode imageDownloadError = HcErrorCode.AD_IMAGE_DOWNLOAD_ERROR;
                    if (!TextUtils.isEmpty(errorMsg)) {
                        imageDownloadError.setMessage(errorMsg);
                    }
                    errors.add(new Pair<String, String>(url, errorMsg));
                    splashAd2.reportError(imageDownloadError);
                }
                // The callback runs when the count reaches total_temp, which matches the number of
                // loadImage calls below. The total must stay in step with those calls, or the
                // callback fires early or never.
                if (downloadCount.get() >= total_temp) {
                    callback.onResult(allSuccess.get(), errors);
                }
            }
        };

        // Exactly one of the alternate or main image is loaded, matching the base count of 1
        // above.
        if (splashAd2.useAlternateImage()) {
            SplashImageLoader.loadImage(splashAd2.getAlternateImageUrl(), listener);
        } else {
            SplashImageLoader.loadImage(splashAd2.getImageUrl(), listener);
        }
        if (!StringUtil.isEmpty(splashAd2.getExtraImageUrl())) {
            SplashImageLoader.loadImage(splashAd2.getExtraImageUrl(), listener);
        }
        if (splashAd2.hasInteractionImage()) {
            SplashImageLoader.loadImage(splashAd2.getInteractionImageUrl(), listener);
        }
    }

    /**
     * 获取摇一摇的 sensor 数据，并记录数据来源
     *
     * @return 摇一摇的 sensor 数据
     */
    public static String resolveShakeSensData(AdnProduct adReport, HCAdSlot hcSlot, int slotId, int adnId) {
        // sensDataFrom stays 2 when the product already carries sensor data, and becomes 1 when
        // the value is resolved here. sensDataValue becomes 1 only when the outer control
        // parameter supplied the value.
        String shakeParam = adReport.getSensData();
        int sensDataFrom = 2;
        int sensDataValue = 0;
        if (!StringUtil.isNotEmpty(shakeParam)) {
            String sensControlIds = AdSdkBase.getInstance().getRealTimeDataCallback()
                    .getOuterParam(IRealTimeDataCallback.OuterParamDef.NOAH_SPLASH_SENS_CONTROL.getKey(), "");
            String shakeControl = AdSdkBase.getInstance().getRealTimeDataCallback()
                    .getOuterParam(IRealTimeDataCallback.OuterParamDef.NOAH_SPLASH_SHACK_CONTROL.getKey(), "");
            shakeParam = null;
            // The outer params are a comma list of slot ids and a "|"-separated list of
            // "adnId:value" entries. Example: ids "10,11", control "5:abc|6:def", slotId 11 and
            // adnId 6 give "def" with sensDataValue 1. Entries that do not split into exactly two
            // parts are skipped.
            if (!TextUtils.isEmpty(sensControlIds) && !TextUtils.isEmpty(shakeControl) && adnId > 0) {
                List<String> sensControlIdList = Arrays.asList(sensControlIds.split(","));
                if (sensControlIdList.contains(String.valueOf(slotId))) {
                    String[] controllers = shakeControl.split("\\|");
                    for (String controller : controllers) {
                        String[] sensData = controller.split(":");
                        if (sensData.length == 2 && sensData[0].equals(String.valueOf(adnId))) {
                            shakeParam = sensData[1];
                            sensDataValue = 1;
                            break;
                        }
                    }
                }
            }

            // Falls back to the slot's shake config for this slot id, then to the slot's ad source
            // data if that is still empty.
            if (shakeParam == null) {
                shakeParam = HCAdSlot.getAdSourceParam(slotId, hcSlot.getShakeConfig());
            }

            if (TextUtils.isEmpty(shakeParam)) {
                shakeParam = hcSlot.getAdSourceData();
            }
            sensDataFrom = 1;
        }
        // Stats are written only for a non-empty value; a null or empty result leaves the report
        // unchanged and is returned as is.
        if (StringUtil.isNotEmpty(shakeParam)) {
            adReport.putDynamicStat("spl_sens_v", shakeParam);
            adReport.putDynamicStat("sens_data_from", String.valueOf(sensDataFrom));
            adReport.putDynamicStat("sens_data_value", String.valueOf(sensDataValue));
        }
        return shakeParam;
    }

    /**
     * 获取转动过程中的 sensor 数据，并记录数据来源
     *
     * @return 转动过程中的 sensor 数据
     */
    public static String resolveShakeTurnSensData(AdnProduct adReport, HCAdSlot hcSlot, int slotId, int adnId) {
        // Same resolution order as resolveShakeSensData, but reads the turn control outer
        // parameter. It falls back to the slot's twist control and then to the twist source.
        String shakeParam = adReport.getSensData();
        int sensDataFrom = 2;
        int sensDataValue = 0;
        if (!StringUtil.isNotEmpty(shakeParam)) {
            String sensControlIds = AdSdkBase.getInstance().getRealTimeDataCallback()
                    .getOuterParam(IRealTimeDataCallback.OuterParamDef.NOAH_SPLASH_SENS_CONTROL.getKey(), "");
            String shakeTurnControl = AdSdkBase.getInstance().getRealTimeDataCallback()
                    .getOuterParam(IRealTimeDataCallback.OuterParamDef.NOAH_SPLASH_TURN_CONTROL.getKey(), "");
            shakeParam = null;
            if (!TextUtils.isEmpty(sensControlIds) && !TextUtils.isEmpty(shakeTurnControl) && adnId > 0) {
                List<String> sensControlIdList = Arrays.asList(sensControlIds.split(","));
                if (sensControlIdList.contains(String.valueOf(slotId))) {
                    String[] controllers = shakeTurnControl.split("\\|");
                    for (String controller : controllers) {
                        String[] sensData = controller.split(":");
                        if (sensData.length == 2 && sensData[0].equals(String.valueOf(adnId))) {
                            shakeParam = sensData[1];
                            sensDataValue = 1;
                            break;
                        }
                    }
                }
            }

            if (shakeParam == null) {
                shakeParam = HCAdSlot.getAdSourceParam(slotId, hcSlot.getShakeTwistControl());
                sensDataValue = 0;
            }
            RunLog.i("NoahSplashAdManager", "[sdk_hc] getShakeTurnControl:" + shakeParam);
            if (TextUtils.isEmpty(shakeParam)) {
                shakeParam = hcSlot.getShakeTwistSource();
            }
            sensDataFrom = 1;
        }
        // As with the shake data, stats are recorded only when some source produced a non-empty
        // value.
        if (StringUtil.isNotEmpty(shakeParam)) {
            adReport.putDynamicStat("spl_sens_v", shakeParam);
            adReport.putDynamicStat("sens_data_from", String.valueOf(sensDataFrom));
            adReport.putDynamicStat("sens_data_value", String.valueOf(sensDataValue));
        }
        return shakeParam;
    }
}
