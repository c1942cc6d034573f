package com.elravo.sdk.business.sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;

import com.elravo.adn.extend.ShakeParams;

/**
 * 摇一摇监听：加速度超过阈值(且转过的角度超过角度阈值)时回调一次；setData 配置后开始检测
 */
public class ShakeSensor implements SensorListener {

    private static final float NANO_SCALE = 1.0f / 1000000000.0f;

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
    private boolean paused;
    private boolean inBackground;
    private boolean stopped;
    private boolean triggered;
    private final float[] angles = new float[3];
    private long lastGyroTime;
    private float maxAccX;
    private float maxAccY;
    private float maxAccZ;

    public ShakeSensor(ShakeCallback callback) {
        this.callback = callback;
    }

    public void setData(String data) {
        accThreshold = SensorUtils.parseValue(data, 0);
        angleThreshold = SensorUtils.parseValue(data, 1);
        stopped = false;
        reset();
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /**
     * 暂停并丢弃当前动作，回到前台(setInBackground(false))或 setPaused(false) 后继续
     */
    @Override
    public void pause() {
        setPaused(true);
        reset();
    }

    @Override
    public void reset() {
        triggered = false;
        lastGyroTime = 0;
        angles[0] = angles[1] = angles[2] = 0;
        maxAccX = maxAccY = maxAccZ = 0;
    }

    @Override
    public void setInBackground(boolean inBackground) {
        this.inBackground = inBackground;
        if (!inBackground) {
            paused = false;
        }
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
        if (paused || inBackground || stopped || triggered || accThreshold <= 0) {
            return;
        }
        if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
            if (lastGyroTime != 0) {
                float deltaTime = (event.timestamp - lastGyroTime) * NANO_SCALE;
                for (int i = 0; i < 3; i++) {
                    angles[i] += event.values[i] * deltaTime;
                }
            }
            lastGyroTime = event.timestamp;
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

    private float[] toDegrees() {
        return new float[]{(float) Math.toDegrees(angles[0]), (float) Math.toDegrees(angles[1]), (float) Math.toDegrees(angles[2])};
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
