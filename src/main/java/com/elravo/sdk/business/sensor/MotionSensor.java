/*
 * Fires once when the device turns past an angle on one configured axis. setConfig must be called
 * before events do anything: it picks the axis from type and the angle threshold from sc, then
 * clears stopped and resets. Each gyroscope event adds to the angles and marks the start once the
 * axis passes 5 degrees. When the threshold is reached within the allowed time, it reports all
 * three angles and the elapsed time through the callback.
 */
package com.elravo.sdk.business.sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;

import com.elravo.adn.extend.ShakeParams;

/**
 * 转动监听：按配置的轴积分陀螺仪角速度，在限定时长内转过角度阈值时回调一次
 */
public class MotionSensor extends GyroSensorListener {

    private static final int DEFAULT_ANGLE = 35;

    public static abstract class MotionCallback {
        public void onMotionStart() {
        }

        public void onMotionTriggered(ShakeParams params) {
            // By default this forwards to onMatch, so subclasses can override either method.
            onMatch(params);
        }

        public void onMatch(ShakeParams params) {
        }

        public void onStop() {
        }
    }

    private final MotionCallback callback;
    private SensorConfig config;
    private float angleThreshold = DEFAULT_ANGLE;
    private long motionStartTime;

    public MotionSensor(MotionCallback callback) {
        this.callback = callback;
    }

    public void setConfig(SensorConfig config) {
        this.config = config;
        // Uses sc's first comma-separated value; for example, "40" gives 40 degrees, while null,
        // "" or "0" fall back to 35.
        float angle = config != null ? SensorUtils.parseValue(config.sc, 0) : 0;
        angleThreshold = angle > 0 ? angle : DEFAULT_ANGLE;
        stopped = false;
        reset();
    }

    public void setParams(SensorConfig config) {
        setConfig(config);
    }

    @Override
    public void reset() {
        super.reset();
        motionStartTime = 0;
    }

    @Override
    public void setStopped(boolean stopped) {
        boolean wasStopped = this.stopped;
        this.stopped = stopped;
        // onStop fires only on the change from running to stopped, not on repeated stop calls.
        if (stopped && !wasStopped && callback != null) {
            callback.onStop();
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (config == null || paused || inBackground || stopped || triggered
                || event.sensor.getType() != Sensor.TYPE_GYROSCOPE) {
            return;
        }
        // Types 2, 3 and 4 map to axes 0, 1 and 2; any other type makes every event a no-op.
        int axis = config.type - 2;
        if (axis < 0 || axis > 2) {
            return;
        }
        addGyroReading(event);
        float angle = Math.abs((float) Math.toDegrees(angles[axis]));
        long now = System.currentTimeMillis();
        if (motionStartTime == 0 && angle > 5) {
            motionStartTime = now;
            if (callback != null) {
                callback.onMotionStart();
            }
        }
        if (angle < angleThreshold) {
            return;
        }
        // A turn that is too slow starts over. For example, with a threshold of 1000 ms, reaching
        // the angle 1200 ms after the start clears the angles and the start time, so the turn must
        // begin again from 0.
        if (config.threshold > 0 && now - motionStartTime > config.threshold) {
            reset();
            return;
        }
        // Setting triggered makes later events return early until reset or setConfig runs.
        triggered = true;
        ShakeParams params = new ShakeParams();
        params.clickType = ShakeParams.ClickType.TURN;
        params.turnX = (float) Math.toDegrees(angles[0]);
        params.turnY = (float) Math.toDegrees(angles[1]);
        params.turnZ = (float) Math.toDegrees(angles[2]);
        params.turnTime = now - motionStartTime;
        if (callback != null) {
            callback.onMotionTriggered(params);
        }
    }
}
