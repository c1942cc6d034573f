/*
 * Shares pause, background, stop and trigger flags among gyroscope listeners, and integrates
 * angular speed into per-axis angles in radians. Subclasses call addGyroReading for each gyroscope
 * event and then read angles; reset clears the trigger and the integration, so the next reading
 * starts a new motion.
 */
package com.elravo.sdk.business.sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;

/**
 * 摇一摇与转动监听共用：暂停、后台、停止与已触发的状态，按陀螺仪角速度积分出的各轴转角（弧度）
 */
abstract class GyroSensorListener implements SensorListener {

    private static final float NANO_SCALE = 1.0f / 1000000000.0f;

    protected boolean paused;
    protected boolean inBackground;
    protected boolean stopped;
    protected boolean triggered;
    protected final float[] angles = new float[3];
    private long lastGyroTime;

    /**
     * 暂停并丢弃当前动作，回到前台(setInBackground(false))后继续
     */
    @Override
    public void pause() {
        paused = true;
        reset();
    }

    @Override
    public void reset() {
        triggered = false;
        lastGyroTime = 0;
        angles[0] = angles[1] = angles[2] = 0;
    }

    @Override
    public void setInBackground(boolean inBackground) {
        this.inBackground = inBackground;
        if (!inBackground) {
            // Only leaving the background clears paused; entering the background leaves it as it
            // was.
            paused = false;
        }
    }

    /**
     * 把一次陀螺仪读数在距上次读数的时长内转过的角度加到各轴
     */
    protected void addGyroReading(SensorEvent event) {
        // The first reading after a reset only records the base time and adds nothing, since there
        // is no earlier timestamp to measure from.
        if (lastGyroTime != 0) {
            // Timestamps are in nanoseconds; for example, 0.5 rad/s over 20 ms adds 0.01 rad.
            float deltaTime = (event.timestamp - lastGyroTime) * NANO_SCALE;
            for (int i = 0; i < 3; i++) {
                angles[i] += event.values[i] * deltaTime;
            }
        }
        lastGyroTime = event.timestamp;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
