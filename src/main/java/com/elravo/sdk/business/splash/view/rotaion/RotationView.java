/*
 * Plain data holders for rotation interactions; RotationConfig adds an angle and an info object to
 * the type and sensor config.
 */
package com.elravo.sdk.business.splash.view.rotaion;

import com.elravo.sdk.business.splash.constant.SplashConstants;

/**
 * 重力旋转互动的参数
 */
public class RotationView {

    public static class RotationParams {
        public SplashConstants.InteractionType interactionType;
        public String sensorConfig;
    }

    public static class RotationConfig extends RotationParams {
        public int rotationAngle;
        public Object rotationInfo;
    }
}
