/*
 * Issues one HTTP GET for a feedback URL and reduces the outcome to a success flag and a code. Any
 * received body counts as success and carries its status code, whatever that code is. An error
 * reports failure with -1, and an empty URL returns without calling back.
 */
package com.elravo.adn.huichuan.feedback;

import android.text.TextUtils;

import com.elravo.adn.huichuan.utils.http.HttpListener;
import com.elravo.adn.huichuan.utils.http.HttpManager;

import java.util.HashMap;
import java.util.Map;

public class FeedBackRequest {

    public static void request(final String url, final RequestCallback callback) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Map<String, Object> extInfo = new HashMap<>();
        extInfo.put("enable_intercept_over_size", true);
        HttpManager.get(url, null, extInfo, new HttpListener() {
            @Override
            public void onError(Throwable e, String errorMessage) {
                if (callback != null) {
                    callback.onResult(false, -1);
                }
            }

            @Override
            public void onBodyReceived(int statusCode, byte[] body, int length) {
                if (callback != null) {
                    callback.onResult(true, statusCode);
                }
            }
        });
    }
}
