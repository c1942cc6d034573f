/*
 * Builds the ShakeViewParam that drives a sensor-based interaction for an ad, and tells whether a
 * param is one of the sensor kinds. createShakeConfig takes the interaction type from the ad, or
 * from engine config when the ad names none. It fills the sensor parameters from the ad's
 * permission URL field or from a per-type config default. It then stores the param on the AdData
 * and records it in the AdnProduct stats. isShakeInteraction is the check applied to the resulting
 * param.
 */
package com.elravo.adn.huichuan.utils;

import android.text.TextUtils;

import com.elravo.adn.huichuan.data.AdData;
import com.elravo.adn.huichuan.view.HcNativeShakeView.ShakeViewParam;
import com.elravo.baseutil.StringUtil;
import com.elravo.logger.util.RunLog;
import com.elravo.sdk.business.ad.AdnProduct;
import com.elravo.sdk.business.engine.AdRequest;
import com.elravo.sdk.business.splash.constant.SplashConstants.InteractionType;

public class InteractionUtils {

    private static final String TAG = "HCInteractionUtils";

    public static ShakeViewParam createShakeConfig(AdRequest engine, AdnProduct adReport, AdData adData) {
        String interactionType = adData.getPreferredStyle();
        RunLog.i(TAG, "interactionType =" + interactionType);
        // 广告未指定互动类型时，按配置决定是否及如何选取
        if (StringUtil.isEmpty(interactionType)) {
            // The switch defaults to 1, so this branch only runs on an explicit 0. It then returns
            // null without touching adData or adReport.
            if (engine.getIntConfig("noah_interstitial_radical", 1) == 0) {
                RunLog.i(TAG, "noah_interstitial_radical 开关 is false, return");
                return null;
            } else if (engine.getIntConfig("noah_interstitial_hccontrol", 0) == 1) {
                interactionType = adData.getEffectiveStyle();
            } else {
                // Example: the ad has no preferred style, the radical switch is 1 and hccontrol is
                // at its default 0. The type becomes SHAKE_ROTATION_MOVE, which later takes the
                // move branch with default "15,30,0,0".
                interactionType = InteractionType.SHAKE_ROTATION_MOVE.value;
            }
        }

        String sensData = adData.getPermissionUrl();
        ShakeViewParam shakeParam = new ShakeViewParam();
        shakeParam.mode = 1;

        // 广告未带 sensor 参数时使用配置中的兜底值
        if (TextUtils.equals(interactionType, InteractionType.SHAKE.value)) {
            shakeParam.interactionType = InteractionType.SHAKE;
            shakeParam.shakeId = 204;
            shakeParam.setLinearParam(TextUtils.isEmpty(sensData) ? engine.getStringConfig("noah_interstitial_shake", "15,0,0,0") : sensData);
        } else if (TextUtils.equals(interactionType, InteractionType.SHAKE_ROTATION_TURN.value)) {
            shakeParam.interactionType = InteractionType.SHAKE_ROTATION_TURN;
            shakeParam.shakeId = 200;
            shakeParam.setRotationParam(TextUtils.isEmpty(sensData) ? engine.getStringConfig("noah_interstitial_turn", "1;35;1") : sensData);
        } else if (TextUtils.equals(interactionType, InteractionType.SHAKE_ROTATION_TWIST.value)) {
            shakeParam.interactionType = InteractionType.SHAKE_ROTATION_TWIST;
            shakeParam.shakeId = 201;
            shakeParam.setRotationParam(TextUtils.isEmpty(sensData) ? engine.getStringConfig("noah_interstitial_twist", "1;35;1") : sensData);
        } else if (TextUtils.equals(interactionType, InteractionType.SHAKE_ROTATION_FALL.value)) {
            shakeParam.interactionType = InteractionType.SHAKE_ROTATION_FALL;
            shakeParam.shakeId = 202;
            shakeParam.setRotationParam(TextUtils.isEmpty(sensData) ? engine.getStringConfig("noah_interstitial_fall", "1;35;1") : sensData);
        } else if (TextUtils.equals(interactionType, InteractionType.SHAKE_ROTATION_MOVE.value)) {
            shakeParam.interactionType = InteractionType.SHAKE_ROTATION_MOVE;
            shakeParam.shakeId = 203;
            shakeParam.setLinearParam(TextUtils.isEmpty(sensData) ? engine.getStringConfig("noah_interstitial_move", "15,30,0,0") : sensData);
        }

        adData.setShakeViewInitParam(shakeParam);
        // statParam holds whatever the chosen setter left on the param; the raw type string is
        // reported next to it under its own key.
        adReport.put(1158, shakeParam.statParam);
        adReport.put(1159, interactionType);
        return shakeParam;
    }

    /**
     * 判断是否是sensor交互
     *
     * @param shakeParam {@link ShakeViewParam}
     */
    public static boolean isShakeInteraction(ShakeViewParam shakeParam) {
        // Only the five types handled by createShakeConfig count; a null param or null type gives
        // false.
        return shakeParam != null && shakeParam.interactionType != null &&
                (shakeParam.interactionType == InteractionType.SHAKE ||
                        shakeParam.interactionType == InteractionType.SHAKE_ROTATION_MOVE ||
                        shakeParam.interactionType == InteractionType.SHAKE_ROTATION_FALL ||
                        shakeParam.interactionType == InteractionType.SHAKE_ROTATION_TURN ||
                        shakeParam.interactionType == InteractionType.SHAKE_ROTATION_TWIST);
    }
}
