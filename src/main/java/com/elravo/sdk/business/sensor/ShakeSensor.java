/*
 * Turns accelerometer events into a single shake callback. Events are dropped until setData gives
 * a positive acceleration threshold. Gyroscope events go to the parent's addGyroReading. Each
 * accelerometer event updates the peak absolute value per axis. When gravity-removed magnitude
 * reaches the threshold, and when set the angle from the parent's angles reaches the angle
 * threshold, the peaks go into ShakeParams. The parent's triggered flag, set first, blocks later
 * events.
 */
package com.elravo.sdk.business.sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;

import com.elravo.adn.extend.ShakeParams;

/**
 * 摇一摇监听：加速度超过阈值(且转过的角度超过角度阈值)时回调一次；setData 配置后开始检测
 */
public class ShakeSensor extends GyroSensorListener {

    /**
     * Each level forwards to the next, from onShakeTriggered to onShake to onMatch, so a subclass
     * that overrides a higher level without calling super skips the lower ones.
     */
    public static abstract class ShakeCallback {
        public void onShakeTriggered(ShakeParams params) {
            onShake(params);
        }

        public void onShake(ShakeParams params) {
            onMatch(params);
        }

        public void onMatch(ShakeParams params) {
        }
    }

    private final ShakeCallback callback;
    private float accThreshold;
    private float angleThreshold;
    private float maxAccX;
    private float maxAccY;
    private float maxAccZ;

    public ShakeSensor(ShakeCallback callback) {
        this.callback = callback;
    }

    /**
     * Index 0 of data is the acceleration threshold and index 1 the angle threshold; clearing
     * stopped and resetting the peaks lets detection restart from scratch.
     */
    public void setData(String data) {
        accThreshold = SensorUtils.parseValue(data, 0);
        angleThreshold = SensorUtils.parseValue(data, 1);
        stopped = false;
        reset();
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    @Override
    public void reset() {
        super.reset();
        maxAccX = maxAccY = maxAccZ = 0;
    }

    @Override
    public void setStopped(boolean stopped) {
        this.stopped = stopped;
    }

    /**
     * 视图隐藏时释放本次监听的状态，重新注册后从头检测
     */
    public void release() {
        reset();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // accThreshold is 0 until setData gives a positive value, so an unconfigured sensor never
        // fires.
        if (paused || inBackground || stopped || triggered || accThreshold <= 0) {
            return;
        }
        if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
            addGyroReading(event);
            return;
        }
        if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
            return;
        }
        float x = Math.abs(event.values[0]);
        float y = Math.abs(event.values[1]);
        float z = Math.abs(event.values[2]);
        maxAccX = Math.max(maxAccX, x);
        maxAccY = Math.max(maxAccY, y);
        maxAccZ = Math.max(maxAccZ, z);
        // Subtracting 9.8 roughly removes gravity: a phone at rest reading (0, 0, 9.8) gives 0,
        // while (12, 0, 9.8) gives sqrt(240.04) - 9.8 ≈ 5.69, which fires with threshold 5 but not
        // 6.
        double acc = Math.sqrt(x * x + y * y + z * z) - 9.8f;
        if (acc < accThreshold) {
            return;
        }
        if (angleThreshold > 0 && SensorUtils.getAngleDiff(new float[3], toDegrees()) < angleThreshold) {
            return;
        }
        triggered = true;
        ShakeParams params = new ShakeParams();
        params.clickType = ShakeParams.ClickType.SHACK;
        params.shackMaxAccX = maxAccX;
        params.shackMaxAccY = maxAccY;
        params.shackMaxAccZ = maxAccZ;
        if (callback != null) {
            callback.onShakeTriggered(params);
        }
    }

    /**
     * Math.toDegrees treats the parent's angles as radians; the result is what angleThreshold is
     * compared against.
     */
    private float[] toDegrees() {
        return new float[]{(float) Math.toDegrees(angles[0]), (float) Math.toDegrees(angles[1]), (float) Math.toDegrees(angles[2])};
    }
}
