/*
 * Contract for sensor listeners whose owner drives them by page state through pause, reset,
 * background and stop, on top of the SensorEventListener callbacks.
 */
package com.elravo.sdk.business.sensor;

import android.hardware.SensorEventListener;

/**
 * 开屏传感器监听：由持有者注册到 SensorManager，按页面状态暂停/停止
 */
public interface SensorListener extends SensorEventListener {

    void pause();

    void reset();

    void setInBackground(boolean inBackground);

    void setStopped(boolean stopped);
}
