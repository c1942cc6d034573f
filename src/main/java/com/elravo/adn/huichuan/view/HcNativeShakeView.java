/*
 * Configures the base NativeShakeView's detection from an ad's shake parameters and starts it.
 * ShakeViewParam is filled by parsing either a comma-separated linear string or a
 * semicolon-separated rotation string. setShakeParam then copies the values into a ShakeConfig,
 * falling back from the specific threshold and duration fields to sensitivity and interval when
 * those are zero. Subclasses can veto or hook detection through isShakeEnabled, isInterstitial and
 * onShakeStart.
 */
package com.elravo.adn.huichuan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.elravo.adn.extend.ShakeParams;
import com.elravo.baseutil.NumberUtils;
import com.elravo.baseutil.StringUtil;
import com.elravo.sdk.business.splash.constant.SplashConstants;
import com.elravo.sdk.service.NativeShakeView;

/**
 * 汇川广告的摇一摇视图：按汇川的摇一摇参数配置 Noah 的摇一摇检测
 */
public class HcNativeShakeView extends NativeShakeView {

    public HcNativeShakeView(Context context) {
        super(context);
    }

    public HcNativeShakeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HcNativeShakeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected void onShakeStart() {
    }

    protected boolean isShakeEnabled() {
        return true;
    }

    protected boolean isInterstitial() {
        return false;
    }

    public void setShakeParam(ShakeViewParam param) {
        // Without an interaction type there is nothing to map, so any config already set is left
        // unchanged.
        if (param == null || param.interactionType == null) {
            return;
        }
        // Every type other than SHAKE_ROTATION_MOVE is looked up by name in the base
        // InteractionType; Enum.valueOf throws IllegalArgumentException for a name it lacks.
        ShakeConfig config = new ShakeConfig();
        // a linear move is detected as a shake: by acceleration (and angle) along the phone's axes
        config.type = param.interactionType == SplashConstants.InteractionType.SHAKE_ROTATION_MOVE
                ? InteractionType.SHAKE : InteractionType.valueOf(param.interactionType.name());
        config.state = param.state;
        config.angleThreshold = param.angleThreshold;
        // A positive accThreshold wins; otherwise sensitivity is used. For example, accThreshold 0
        // and sensitivity 12.5 give 12.5.
        config.accThreshold = param.accThreshold > 0 ? param.accThreshold : param.sensitivity;
        // The same fallback applies to the window: accDuration 0 and interval 800 give 800.
        config.accDuration = param.accDuration > 0 ? param.accDuration : param.interval;
        config.accValidDuration = param.accValidDuration;
        // A shakeCount of exactly 1 also forces single-shake mode.
        config.singleShake = param.singleShake || param.shakeCount == 1;
        setConfig(config);
    }

    public void startDetect(boolean autoShow, long waitTime, long sensorDelay) {
        // Skips only when both checks return false, so with the defaults here detection always
        // starts.
        if (!isShakeEnabled() && !isInterstitial()) {
            return;
        }
        onShakeStart();
        start(autoShow, waitTime, sensorDelay);
    }

    /**
     * Moves this view into the container. It returns if the view is already there, and otherwise
     * first detaches it from any other ViewGroup, since a View can have only one parent.
     */
    public void bindView(ViewGroup container) {
        if (container == null) {
            return;
        }
        ViewParent parent = getParent();
        if (parent == container) {
            return;
        }
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(this);
        }
        container.addView(this);
    }

    public interface ShakeCallBack extends ShakeListener {
        void onShake(ShakeParams params);
    }

    /**
     * 汇川下发的摇一摇参数
     */
    public static class ShakeViewParam {
        public SplashConstants.InteractionType interactionType;
        public float sensitivity;
        public int shakeCount;
        public long interval;
        public int sensitivityLevel;
        public int mode;
        public int shakeId;
        public Object statParam;
        /**
         * Filled by the two parsers below and read by setShakeParam.
         */
        int state;
        int angleThreshold;
        float accThreshold;
        long accDuration;
        long accValidDuration;
        boolean singleShake;

        /**
         * 线性参数 "加速度阈值,角度阈值,加速度检测时长,加速度有效时长"
         */
        public void setLinearParam(String param) {
            // The raw string is kept as statParam even when splitting gives null.
            statParam = param;
            String[] parts = StringUtil.split(param, ",");
            if (parts == null) {
                return;
            }
            // Missing trailing parts become 0: for example, "15,30" gives accThreshold 15,
            // angleThreshold 30 and both durations 0.
            accThreshold = parts.length > 0 ? (float) NumberUtils.parseDouble(parts[0]) : 0;
            angleThreshold = parts.length > 1 ? NumberUtils.parseInt(parts[1], 0) : 0;
            accDuration = parts.length > 2 ? NumberUtils.parseInt(parts[2], 0) : 0;
            accValidDuration = parts.length > 3 ? NumberUtils.parseInt(parts[3], 0) : 0;
        }

        /**
         * 旋转参数 "是否生效;角度阈值;单次触发"
         */
        public void setRotationParam(String param) {
            statParam = param;
            String[] parts = StringUtil.split(param, ";");
            if (parts == null) {
                return;
            }
            // The flag is inverted: a first part parsing to 1 gives state 0, and anything else
            // gives 1. For example, "1;45;1" gives state 0, angleThreshold 45 and singleShake
            // true.
            state = parts.length > 0 && NumberUtils.parseInt(parts[0], 1) == 1 ? 0 : 1;
            angleThreshold = parts.length > 1 ? NumberUtils.parseInt(parts[1], 0) : 0;
            singleShake = parts.length > 2 && NumberUtils.parseInt(parts[2], 0) == 1;
        }
    }
}
