package org.cocos2dx.javascript.box.utils;

import android.app.Activity;

import java.lang.ref.WeakReference;

// Alipay (ZFB) authorization: holds the game activity the authorization pages start from
public class ZFBAuthHelper {
    private static final ZFBAuthHelper instance = new ZFBAuthHelper();
    /**
     * Weak, so a finished activity can still be collected. get() can then return null.
     */
    private WeakReference<Activity> activity;

    public static ZFBAuthHelper getInstance() {
        return instance;
    }

    public void setContext(Activity activity) {
        this.activity = new WeakReference<Activity>(activity);
    }
}
