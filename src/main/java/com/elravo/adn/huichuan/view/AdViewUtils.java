package com.elravo.adn.huichuan.view;

import android.content.Context;

import com.elravo.adn.huichuan.api.HCAdSlot;
import com.elravo.adn.huichuan.data.AdData;

/**
 * 广告视图的点击/曝光参数
 */
public class AdViewUtils {

    /**
     * 一个广告视图：所在广告位、广告数据和上下文
     */
    public static class AdViewInfo {
        public HCAdSlot slot;
        public AdData adData;
        public Context context;
    }

    /**
     * 一次点击的位置、尺寸和交互方式，用于替换点击链接中的宏
     */
    public static class ClickParams {
        public int width;
        public int height;
        public int clickType;
        public float shackMaxAccX;
        public float shackMaxAccY;
        public float shackMaxAccZ;
        public float turnX;
        public float turnY;
        public float turnZ;
        public long turnTime;
        public String interactionType;
        public int downX;
        public int downY;
        public int upX;
        public int upY;
        public long touchDownTime;
        public long touchUpTime;
    }
}
