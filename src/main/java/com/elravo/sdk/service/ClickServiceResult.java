/*
 * Turns a loosely typed server response map into click-interaction settings for slide, shake and
 * gift behaviour. Any field whose key is missing or holds an unexpected type keeps -1 or its
 * declared default. The constructor copies each value after an instanceof check. When shake_sens
 * is a string it goes to parseShakeSens, which splits it into four numbers and derives
 * shakeThreshold, angleThreshold, timeThreshold and timeStopThreshold, applying fallback rules.
 */
package com.elravo.sdk.service;

import com.elravo.baseutil.NumberUtils;
import com.elravo.baseutil.StringUtil;

import java.util.HashMap;

public class ClickServiceResult {
    public static final int SLIDE_STYLE_DEFAULT = 1;
    public static final int SLIDE_STYLE_ALT = 2;

    public static final float MIN_SHAKE_THRESHOLD = 10f;  
    public static final float DEFAULT_SHAKE_THRESHOLD = 13f; 


    /**
     * Default slots for the four comma-separated shake_sens values, in order: shake threshold,
     * angle, time and stop time. The last two are multiplied by 1000 when parsed, and any position
     * the string does not supply keeps its value here.
     */
    public static final float[] shakeSensValues = {MIN_SHAKE_THRESHOLD, 0, 0, 0};

    /**
     * Accepts either an Integer or a Double, so fractional heights survive; other numeric types
     * such as Long leave -1.
     */
    public double extaHeight = -1;  
    public int slideSwitch = -1;  
    public int slideUiSwitch = 0;
    public int slideStyle = SLIDE_STYLE_DEFAULT;  
    public int slideClkArea = -1;  
    public int shakeSwitch = -1;  
    public int shakeUiSwitch = -1;  
    public String shakeSens;  
    
    /**
     * The four thresholds below stay -1 unless shake_sens arrives as a string, because only then
     * is parseShakeSens called.
     */
    public float shakeThreshold = -1;  
    public int angleThreshold = -1;  
    public long timeThreshold = -1;  
    public long timeStopThreshold = -1;  
    public int giftSwitch = -1;  

    public ClickServiceResult(HashMap result) {
        if (result != null) {
            Object extaHeightObj = result.get("exta_height");
            if (extaHeightObj instanceof Integer) {
                this.extaHeight = (Integer) extaHeightObj;
            } else if (extaHeightObj instanceof Double) {
                this.extaHeight = (Double) extaHeightObj;
            }

            Object slideSwitchObj = result.get("slide_switch");
            // Only Integer values are accepted here and for the other switch fields, so a Long or
            // Double in the map is ignored and the field keeps its default.
            if (slideSwitchObj instanceof Integer) {
                this.slideSwitch = (Integer) slideSwitchObj;
            }

            Object slideUiSwitchObj = result.get("slide_ui_switch");
            if (slideUiSwitchObj instanceof Integer) {
                this.slideUiSwitch = (Integer) slideUiSwitchObj;
            }

            Object slideStyleObj = result.get("slide_style");
            if (slideStyleObj instanceof Integer) {
                this.slideStyle = (Integer) slideStyleObj;
            }

            Object slideClkAreaObj = result.get("slide_clk_area");
            if (slideClkAreaObj instanceof Integer) {
                this.slideClkArea = (Integer) slideClkAreaObj;
            }

            Object shakeSwitchObj = result.get("shake_switch");
            if (shakeSwitchObj instanceof Integer) {
                this.shakeSwitch = (Integer) shakeSwitchObj;
            }

            Object shakeUiSwitchObj = result.get("shake_ui_switch");
            if (shakeUiSwitchObj instanceof Integer) {
                this.shakeUiSwitch = (Integer) shakeUiSwitchObj;
            }

            Object giftSwitchObj = result.get("gift_switch");
            if (giftSwitchObj instanceof Integer) {
                this.giftSwitch = (Integer) giftSwitchObj;
            }

            Object shakeSensObj = result.get("shake_sens");
            if (shakeSensObj instanceof String) {
                this.shakeSens = ((String) shakeSensObj);
                parseShakeSens(shakeSens);
            }
        }
    }


    public void parseShakeSens(String shakeSenss) {
        // Work on a copy so the shared defaults are not overwritten by one result
        float[] value = shakeSensValues.clone();


        // A null or empty string skips parsing, so the defaults apply: shakeThreshold 10 and angle
        // 0, which the rule below lifts to a threshold of 13.
        if (StringUtil.isNotEmpty(shakeSenss)) {
            String[] sens = shakeSenss.split(",");
            for (int i = 0; i < Math.min(sens.length, value.length); i++) {
                // Entries beyond the fourth are ignored, and an entry that fails to parse gets the
                // -1f fallback passed here.
                value[i] = NumberUtils.parseFloat(sens[i], -1f);
            }
        }

        if (value.length == 4) {
            shakeThreshold = value[0];
            angleThreshold = (int) value[1];
            // Values are scaled by 1000 and truncated; for example "12,30,1.5" gives
            // shakeThreshold 12, angleThreshold 30 and timeThreshold 1500.
            timeThreshold = (long) (value[2] * 1000f);
            timeStopThreshold = (long) (value[3] * 1000f);
        }


        // Negative angles, including a -1 from an unparseable entry, are clamped to 0.
        if (angleThreshold < 0) {
            angleThreshold = 0;
        }


        // A shake threshold at or below 10 is raised to 13 when no angle is set or a time window
        // is set. For example "8,0,0,0" ends with 13, while "12,0,0,0" keeps 12.
        if ((angleThreshold == 0 || timeThreshold > 0) && shakeThreshold <= MIN_SHAKE_THRESHOLD) {
            shakeThreshold = DEFAULT_SHAKE_THRESHOLD;
        }


        // Continuing "12,30,1.5": the fourth value defaults to 0, so the stop time becomes 400.
        if (timeThreshold > 0 && timeStopThreshold <= 0) {
            timeStopThreshold = 400;
        }
    }


    @Override
    public String toString() {
        return "SdkClickServiceResult{" + "exta_height=" + extaHeight + ", slide_switch=" + slideSwitch + ", " +
                "slide_style=" + slideStyle + ", slide_clk_area=" + slideClkArea + ", shake_switch=" + shakeSwitch +
                ", shake_sens='" + shakeSens + ", " +
                "shakeThreshold=" + shakeThreshold + ", angleThreshold=" + angleThreshold + ", timeThreshold=" +
                timeThreshold + ", " +
                "timeStopThreshold=" + timeStopThreshold + '}';
    }
}
