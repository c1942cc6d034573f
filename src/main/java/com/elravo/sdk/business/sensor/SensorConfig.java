package com.elravo.sdk.business.sensor;

/**
 * 转动监听配置
 * type: 2-绕x轴(前倾) 3-绕y轴(左右转) 4-绕z轴(扭转)
 * threshold: 动作需在该时长(毫秒)内完成，<=0 不限
 * sc: 转动角度阈值(度)
 */
public class SensorConfig {
    public int type;
    public int threshold;
    /**
     * MotionSensor reads only the first comma-separated value of sc.
     */
    public String sc;
}
