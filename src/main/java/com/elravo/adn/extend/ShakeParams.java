/*
 * Plain data of one gesture: clickType holds a ClickType constant (1 to 4), alongside per-axis
 * shake accelerations, turn values and a turn time.
 */
package com.elravo.adn.extend;

/**
 * 一次摇一摇/转动/滑动交互的结果
 */
public class ShakeParams {

    public static class ClickType {
        public static final int CLICK = 1;
        public static final int SLIDE = 2;
        public static final int SHACK = 3;
        public static final int TURN = 4;
    }

    public int clickType;
    public int multiSlideActionType;
    public float shackMaxAccX;
    public float shackMaxAccY;
    public float shackMaxAccZ;
    public float turnX;
    public float turnY;
    public float turnZ;
    public long turnTime;
}
