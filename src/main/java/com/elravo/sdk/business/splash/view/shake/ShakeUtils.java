/*
 * Helpers for the splash shake views: a debug logger under one fixed tag, and a builder that turns
 * rotation parameters into a sensor configuration.
 */
package com.elravo.sdk.business.splash.view.shake;

import com.elravo.baseutil.StringUtil;
import com.elravo.logger.util.RunLog;
import com.elravo.sdk.business.sensor.SensorConfig;
import com.elravo.sdk.business.splash.constant.SplashConstants;
import com.elravo.sdk.business.splash.view.rotaion.RotationView;

public class ShakeUtils {
    public static final String TAG = "SplashShakeView";

    public static void log(String message) {
        // Empty messages are dropped before reaching the run log.
        if (StringUtil.isEmpty(message)) {
            return;
        }
        RunLog.d(TAG, message);
    }

    /**
     * Maps the interaction type to a sensor type code: fall gives 2, turn or multi-slide-with-turn
     * gives 3, twist gives 4. Any other type keeps the default of a new SensorConfig. The params'
     * sensor config is passed through in every case.
     */
    public static SensorConfig buildSensorParams(RotationView.RotationParams params) {
        SensorConfig sensorConfig = new SensorConfig();
        if (params.interactionType == SplashConstants.InteractionType.SHAKE_ROTATION_FALL) {
            sensorConfig.type = 2;
        } else if (params.interactionType == SplashConstants.InteractionType.SHAKE_ROTATION_TURN
                || params.interactionType == SplashConstants.InteractionType.MULTI_SLIDE_WITH_TURN) {
            sensorConfig.type = 3;
        } else if (params.interactionType == SplashConstants.InteractionType.SHAKE_ROTATION_TWIST) {
            sensorConfig.type = 4;
        }
        sensorConfig.sc = params.sensorConfig;
        return sensorConfig;
    }
}
