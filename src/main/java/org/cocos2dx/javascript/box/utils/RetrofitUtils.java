/*
 * Hands the application to RetrofitHttpManager.init, the client that APKUpdateUtils and
 * ConfigHelper send their requests through.
 */
package org.cocos2dx.javascript.box.utils;

import android.app.Application;

import com.appbox.retrofithttp.RetrofitHttpManager;

public class RetrofitUtils {

    public static void init(Application application) {
        RetrofitHttpManager.init(application);
    }
}
