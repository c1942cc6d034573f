/*
 * Picks a point inside an ad container and replays a tap there as a down and up touch event pair
 * dispatched to that container.
 */
package com.elravo.sdk.service;

import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.elravo.logger.util.RunLog;
import com.elravo.sdk.business.ad.NativeAssetsWrapper;

/**
 * 摇一摇触发后，在广告容器上模拟一次点击
 */
public class ShakeTouchHelper {

    private static final String TAG = "ShakeTouchHelper";

    /**
     * 点击位置：广告容器的中心(容器内坐标)，容器尚未布局时返回 null
     */
    public static Point findTouchPoint(NativeAssetsWrapper assets, ViewGroup container) {
        // A zero width or height means the container is not laid out yet. For example, a 300 by
        // 200 container gives point (150, 100).
        if (container == null || container.getWidth() <= 0 || container.getHeight() <= 0) {
            return null;
        }
        return new Point(container.getWidth() / 2, container.getHeight() / 2);
    }

    public static void performTouch(int x, int y, int adnId, ViewGroup container) {
        if (container == null) {
            return;
        }
        RunLog.i(TAG, "perform shake touch, adn: " + adnId + " x: " + x + " y: " + y);
        long downTime = SystemClock.uptimeMillis();
        // Both events share one down time, so the container sees a single gesture. The up comes 50
        // ms later, and both are recycled after dispatch because obtain takes them from a pool.
        MotionEvent down = MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(downTime, downTime + 50, MotionEvent.ACTION_UP, x, y, 0);
        container.dispatchTouchEvent(down);
        container.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
    }
}
