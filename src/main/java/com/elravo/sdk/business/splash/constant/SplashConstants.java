/*
 * Lists the splash interaction styles, each a key and a style value.
 */
package com.elravo.sdk.business.splash.constant;

/**
 * 开屏互动相关常量
 */
public class SplashConstants {

    /**
     * 互动样式，value 为下发的样式值（与 NativeShakeView.InteractionType 一致）
     */
    public enum InteractionType {

        /**
         * Values run "0" to "14" in declaration order, so for every constant
         * Integer.parseInt(value) equals ordinal(), e.g. SHAKE is ordinal 1 and value "1".
         */
        DEFAULT("interaction_default", "0"),
        SHAKE("interaction_shack", "1"),
        SLIDE_UNLOCK_VERTICAL("interaction_slide_vertical", "2"),
        SLIDE_UNLOCK_HORIZONTAL("interaction_slide_horizontal", "3"),
        SLIDE_UNLOCK_VERTICAL_LP("interaction_slide_lp", "4"),
        TWO_BUTTON("interaction_two_btn", "5"),
        THREE_BUTTON("interaction_three_btn", "6"),
        SLIDE_UNLOCK_VERTICAL_BUTTON("interaction_slide_vertical_btn", "7"),
        SHAKE_ROTATION_TURN("shake_rotation_turn", "8"),
        SHAKE_ROTATION_TWIST("shake_rotation_twist", "9"),
        SHAKE_ROTATION_FALL("shake_rotation_fall", "10"),
        MULTI_SLIDE("multi_direct_slide", "11"),
        MULTI_SLIDE_WITH_SHAKE("multi_slide_and_shake", "12"),
        MULTI_SLIDE_WITH_TURN("multi_slide_and_turn", "13"),
        SHAKE_ROTATION_MOVE("shake_rotation_move", "14");

        public String key;

        public String value;

        InteractionType(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }
}
