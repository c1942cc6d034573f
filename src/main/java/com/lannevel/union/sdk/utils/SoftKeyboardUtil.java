/*
 * Counts soft keyboard openings on the current activity's window and records the height of the
 * latest one. startCheckKeyboardStatus first calls stopCheckKeyboardStatus, so only one layout
 * listener is ever attached. It then attaches the listener to the decor view of the activity that
 * UnionActivityUtils reports. Nothing here resets the count, so it keeps growing across start
 * calls.
 */
package com.lannevel.union.sdk.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 广告展示期间检测软键盘弹出：弹出次数与键盘高度随广告事件上报
 */
public class SoftKeyboardUtil {
    private static final SoftKeyboardUtil instance = new SoftKeyboardUtil();
    private int showKeyboardNum;
    private int keyboardHeight;
    private boolean keyboardShown;
    private View decorView;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    public static SoftKeyboardUtil getInstance() {
        return instance;
    }

    public int getShowKeyboardNum() {
        return showKeyboardNum;
    }

    /**
     * 最近一次弹出的键盘高度（px）
     */
    public int getShowKeyboardNum2() {
        return keyboardHeight;
    }

    public synchronized void startCheckKeyboardStatus() {
        stopCheckKeyboardStatus();
        Activity activity = UnionActivityUtils.getInstance().getCurrentActivity();
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        final View view = activity.getWindow().getDecorView();
        keyboardShown = false;
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                view.getWindowVisibleDisplayFrame(visible);
                int rootHeight = view.getRootView().getHeight();
                int height = rootHeight - visible.bottom;
                // The keyboard counts as shown when the visible frame ends more than a quarter of
                // the root height above the bottom. For example, with a root of 2000 px and a
                // visible bottom of 1200, the gap is 800, which is more than 500.
                boolean shown = rootHeight > 0 && height > rootHeight / 4;
                // Only a hidden-to-shown change counts, so repeated layout passes while the
                // keyboard stays open do not raise the count.
                if (shown && !keyboardShown) {
                    showKeyboardNum++;
                    keyboardHeight = height;
                }
                keyboardShown = shown;
            }
        };
        view.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        decorView = view;
    }

    public synchronized void stopCheckKeyboardStatus() {
        if (decorView != null && layoutListener != null) {
            decorView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
        decorView = null;
        layoutListener = null;
    }
}
