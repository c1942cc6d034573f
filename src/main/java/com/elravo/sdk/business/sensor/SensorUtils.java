/*
 * Parses comma-separated sensor config values and measures the largest per-axis angle change.
 */
package com.elravo.sdk.business.sensor;

import com.elravo.baseutil.StringUtil;

/**
 * 传感器配置与角度计算
 */
public class SensorUtils {

    /**
     * 摇一摇配置："加速度阈值,角度阈值,..."，加速度阈值须大于 0
     */
    public static boolean isValidShakeConfig(String config) {
        return parseValue(config, 0) > 0;
    }

    /**
     * Returns 0 for an empty config, an index past the last value, or a value that is not a
     * number; for example, "12, 30" at index 1 gives 30.
     */
    public static float parseValue(String config, int index) {
        if (StringUtil.isEmpty(config)) {
            return 0;
        }
        String[] values = config.split(",");
        if (index >= values.length) {
            return 0;
        }
        try {
            return Float.parseFloat(values[index].trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * 三个轴上转过角度的最大值
     */
    public static float getAngleDiff(float[] baseAngles, float[] currentAngles) {
        float max = 0;
        for (int i = 0; i < 3; i++) {
            // Compares absolute differences per axis; for example, base {0, 0, 0} and current {10,
            // -25, 5} give 25.
            max = Math.max(max, Math.abs(currentAngles[i] - baseAngles[i]));
        }
        return max;
    }
}
