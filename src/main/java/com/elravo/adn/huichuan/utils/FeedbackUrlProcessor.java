/*
 * Fills macro placeholders in ad tracking URLs with runtime values. replaceClickUrlParams uses the
 * click's size, gesture type, touch coordinates and times, and replaceExposeUrlParams uses the
 * ad's on-screen layout at exposure. Both return the URL unchanged unless the SDK-wide switch
 * shouldReplaceHcUrlParams is on and their input object is non-null. Exposure replacement also
 * needs the server config value replace_hc_expose_url_params to be 1. Any placeholder that is not
 * substituted stays in the URL as literal text.
 */
package com.elravo.adn.huichuan.utils;

import com.elravo.adn.base.utils.ViewUtils2;
import com.elravo.adn.extend.ShakeParams;
import com.elravo.adn.huichuan.data.AdLayout;
import com.elravo.adn.huichuan.view.AdViewUtils;
import com.elravo.logger.util.RunLog;
import com.elravo.sdk.business.engine.AdSdkBase;
import com.elravo.sdk.business.splash.constant.SplashConstants;
import com.elravo.sdk.service.AdContextProvider;

public class FeedbackUrlProcessor {
    private static final String TAG = "HCFeedbackUrlProcessor";

    /**
     * Each token is matched literally by String.replace, not as a regular expression, and every
     * occurrence in the URL is replaced.
     */
    private static final String EVENT_TIME_MACRO = "__EVENT_TIME__";
    private static final String DENSITY_MACRO = "__DENSITY__";
    private static final String DOWN_TIME_MACRO = "__DOWN_TIME__";
    private static final String UP_TIME_MACRO = "__UP_TIME__";
    private static final String SHOW_TIME_MACRO = "__SHOW_TIME__";
    private static final String MAX_SHOW_RATIO_MACRO = "__MAX_SHOW_RATIO__";
    private static final String W_MACRO = "__W__";
    private static final String H_MACRO = "__H__";
    private static final String SLOT_SCREEN_X_MACRO = "__SLOT_SCREEN_X__";
    private static final String SLOT_SCREEN_Y_MACRO = "__SLOT_SCREEN_Y__";

    public static String replaceClickUrlParams(String url, AdViewUtils.ClickParams params){
        RunLog.d(TAG, "replaceClickUrlParamsIfNeed, url: " + url);
        // The url is dereferenced only after this check, so a null url comes back as null when the
        // switch is off or params is null; past this point a null url would throw.
        if (!AdSdkBase.getInstance().shouldReplaceHcUrlParams() || params == null){
            RunLog.d(TAG, "replaceClickUrlParamsIfNeed, shouldReplaceHcUrlParams return false or clickParams is null, return");
            return url;
        }

        // Click substitution runs only when the width, height and sld macros are all present; if
        // any one is missing, the URL is returned untouched, including its gesture, coordinate and
        // time macros.
        if (url.contains("__WIDTH__") && url.contains("__HEIGHT__") && url.contains("__SLD__")
        ) {
            url = url.replace("__WIDTH__", String.valueOf(params.width));
            url = url.replace("__HEIGHT__", String.valueOf(params.height));

            // sld is the gesture code written into __SLD__: 0 by default, 2 for shake, 5 for turn,
            // and 1 for a slide click or for one of the three slide-unlock interaction types.
            String sld = "0";
            if (params.clickType == ShakeParams.ClickType.SHACK) {
                if (url.contains("__X_MAX_ACC__")) {
                    // Accelerations are scaled by 100 and truncated toward zero, so 1.237 becomes
                    // 123 and -0.5 becomes -50.
                    url = url.replace("__X_MAX_ACC__", String.valueOf((int) (params.shackMaxAccX * 100)));
                }
                if (url.contains("__Y_MAX_ACC__")) {
                    url = url.replace("__Y_MAX_ACC__", String.valueOf((int) (params.shackMaxAccY * 100)));
                }
                if (url.contains("__Z_MAX_ACC__")) {
                    url = url.replace("__Z_MAX_ACC__", String.valueOf((int) (params.shackMaxAccZ * 100)));
                }
                sld = "2";

            } else if (params.clickType == ShakeParams.ClickType.TURN) {
                if (url.contains("__TURN_X__")) {
                    // Turn values are truncated toward zero without scaling, so 42.9 becomes 42.
                    url = url.replace("__TURN_X__", String.valueOf((int) params.turnX));
                }
                if (url.contains("__TURN_Y__")) {
                    url = url.replace("__TURN_Y__", String.valueOf((int) params.turnY));
                }
                if (url.contains("__TURN_Z__")) {
                    url = url.replace("__TURN_Z__", String.valueOf((int) params.turnZ));
                }
                if (url.contains("__TURN_TIME__")) {
                    url = url.replace("__TURN_TIME__", String.valueOf((int) params.turnTime));
                }
                sld = "5";
            } else {
                if (params.clickType == ShakeParams.ClickType.SLIDE) {
                    sld = "1";
                }

                // 竖版及拓展手势上下滑动标记要特殊处理
                if (SplashConstants.InteractionType.SLIDE_UNLOCK_VERTICAL.value.equals(params.interactionType)
                        || SplashConstants.InteractionType.SLIDE_UNLOCK_HORIZONTAL.value.equals(params.interactionType)
                        || SplashConstants.InteractionType.SLIDE_UNLOCK_VERTICAL_LP.value.equals(params.interactionType)) {
                    // This sets sld to 1 whenever the interaction type matches, even when
                    // clickType is not SLIDE.
                    sld = "1";
                }
            }
            // Coordinates are filled only when positive; a zero or negative value leaves the macro
            // in the URL as is.
            if (url.contains("__DOWN_X__") && params.downX > 0) {
                url = url.replace("__DOWN_X__", String.valueOf(params.downX));
            }
            if (url.contains("__DOWN_Y__") && params.downY > 0) {
                url = url.replace("__DOWN_Y__", String.valueOf(params.downY));
            }
            if (url.contains("__UP_X__") && params.upX > 0) {
                url = url.replace("__UP_X__", String.valueOf(params.upX));
            }
            if (url.contains("__UP_Y__") && params.upY > 0) {
                url = url.replace("__UP_Y__", String.valueOf(params.upY));
            }
            // 屏幕密度
            if (url.contains(DENSITY_MACRO)) {
                // Density comes from the application context, not from the click params.
                url = url.replace(DENSITY_MACRO, String.valueOf(ViewUtils2.getDensity(AdContextProvider.getAdContext().getAppContext())));
            }

            // Touch times also need to be positive, or their macros are left unreplaced.
            if (url.contains(DOWN_TIME_MACRO) && params.touchDownTime > 0) {
                url = url.replace(DOWN_TIME_MACRO, String.valueOf(params.touchDownTime));
            }
            if (url.contains(UP_TIME_MACRO) && params.touchUpTime > 0) {
                url = url.replace(UP_TIME_MACRO, String.valueOf(params.touchUpTime));
            }

            // __SLD__ is replaced last and unconditionally, because its presence was checked on
            // entry.
            url = url.replace("__SLD__", sld);
            RunLog.d(TAG, "replaceClickUrlParamsIfNeed, result url: " + url);
            return url;

        }
        return url;
    }

    /**
     * Unlike click substitution, no macro here is required; each one is filled on its own when
     * present, with no positivity check, so a field holding 0 is written as "0".
     */
    public static String replaceExposeUrlParams(String url,AdLayout layout){

        RunLog.d(TAG, "replaceExposeUrlParamsIfNeed, url: " + url);


        // A null url returns null here, but once all three checks pass, url.contains would throw
        // on null.
        if (!AdSdkBase.getInstance().shouldReplaceHcUrlParams() || !isExposeReplaceEnabled() || layout == null) {
            RunLog.d(TAG, "replaceExposeUrlParamsIfNeed, shouldReplaceHcUrlParams or shouldReplaceHcExposeUrlParams return false or clickParams is null, return");
            return url;
        }


        if (url.contains(SHOW_TIME_MACRO)) {
            url = url.replace(SHOW_TIME_MACRO, String.valueOf(layout.offsetX));
        }
        if (url.contains(MAX_SHOW_RATIO_MACRO)) {
            url = url.replace(MAX_SHOW_RATIO_MACRO, String.valueOf(layout.offsetY));
        }
        // 下面为曝光时广告位实际尺寸/坐标
        if (url.contains(W_MACRO)) {
            url = url.replace(W_MACRO, String.valueOf(layout.width));
        }
        if (url.contains(H_MACRO)) {
            url = url.replace(H_MACRO, String.valueOf(layout.height));
        }
        if (url.contains(SLOT_SCREEN_X_MACRO)) {
            url = url.replace(SLOT_SCREEN_X_MACRO, String.valueOf(layout.margin));
        }
        if (url.contains(SLOT_SCREEN_Y_MACRO)) {
            url = url.replace(SLOT_SCREEN_Y_MACRO, String.valueOf(layout.padding));
        }
        if (url.contains(EVENT_TIME_MACRO)) {
            url = url.replace(EVENT_TIME_MACRO, String.valueOf(layout.timestamp));
        }

        RunLog.d(TAG, "replaceExposeUrlParamsIfNeed, result url: " + url);

        return url;

    }
    private static boolean isExposeReplaceEnabled() {
        // Reads the global integer switch with default 0, so exposure replacement stays off unless
        // the server config sets exactly 1.
        return AdContextProvider.getAdContext().getServerConfig().getInt("replace_hc_expose_url_params", 0) == 1;
    }



}
