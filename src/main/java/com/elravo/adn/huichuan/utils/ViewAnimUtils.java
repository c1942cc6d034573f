/*
 * Gives a view an endless breathing pulse: it shrinks to 85% and grows back, 500 ms each way,
 * reversing forever. A null view is ignored.
 */
package com.elravo.adn.huichuan.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

public class ViewAnimUtils {

    /**
     * 提示图标的呼吸缩放动画，循环播放，直到 view.clearAnimation()
     */
    public static void startAnimation(View view) {
        if (view == null) {
            return;
        }
        // Both pivots are 0.5 of the view's own size, so it shrinks toward its centre.
        ScaleAnimation animation = new ScaleAnimation(1.0f, 0.85f, 1.0f, 0.85f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(500);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(Animation.INFINITE);
        view.startAnimation(animation);
    }
}
