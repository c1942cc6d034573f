/*
 * getConfigEntity fetches the flags and, on code 1, decrypts data and lets fastjson map it onto
 * ConfigEntity. It stores the result in configEntity before handing it to the callback. A code
 * other than 1, a parse or decrypt failure, or a network error each end in callback.onError, and
 * configEntity then keeps its earlier value.
 */
package org.cocos2dx.javascript.box.utils;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.appbox.baseutils.AesUtils;
import com.appbox.baseutils.LogUtils;
import com.appbox.retrofithttp.RetrofitHttpManager;
import com.appbox.retrofithttp.callback.SimpleCallBack;
import com.appbox.retrofithttp.exception.ApiException;

import org.cocos2dx.javascript.box.appconfig.AppConfigManager;
import org.json.JSONObject;

// The control flags of the box config server: {"code":1,"data":AES({"ck_flag":true,...})}
public class ConfigHelper {
    private static final String TAG = "ConfigHelper";
    /**
     * Built once, at class load, from AppConfigManager's base URL at that time.
     */
    public static final String URL_CONFIG = "http://confme." + AppConfigManager.getInstance().getBaseUrl() + "/app_config";

    // the flags last fetched; null until a fetch succeeds
    public static ConfigEntity configEntity;

    public static void getConfigEntity(Context context, final ConfigCallback callback) {
        RetrofitHttpManager.get(URL_CONFIG).execute(new SimpleCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                LogUtils.log(TAG, "getConfigEntity onSuccess:" + s);
                ConfigEntity entity;
                try {
                    JSONObject json = new JSONObject(s);
                    if (json.optInt("code") != 1) {
                        // For example, {"code":0,"msg":"bad"} reaches the caller as "config code
                        // 0: bad".
                        callback.onError(new Exception("config code " + json.optInt("code") + ": " + json.optString("msg")));
                        return;
                    }
                    // fastjson fills the public fields whose names match the JSON keys; a flag
                    // absent from the payload stays false.
                    entity = JSON.parseObject(AesUtils.decrypt(json.optString("data")), ConfigEntity.class);
                } catch (Exception e) {
                    callback.onError(e);
                    return;
                }
                // Stored only after parsing succeeded, and before the callback, so onSuccess
                // already sees the new value through the static field.
                configEntity = entity;
                // Called outside the try, so an exception thrown by the caller's onSuccess is not
                // turned into onError.
                callback.onSuccess(entity);
            }

            @Override
            public void onError(ApiException e) {
                LogUtils.log(TAG, "getConfigEntity onError:" + e.getMessage());
                callback.onError(e);
            }
        });
    }

    public interface ConfigCallback {
        void onError(Exception e);

        void onSuccess(ConfigEntity configEntity);
    }

    public static class ConfigEntity {
        // touch telemetry
        public boolean ck_flag;
        // the real-name check, when the app uses YSDK
        public boolean ysdk_flag;
        public boolean use_ysdk;
        // Shuzilm device fingerprint
        public boolean sm_flag;
        // the safe SDK
        public boolean hs_flag;
        // gyroscope events
        public boolean tly_flag;
        // the directory report
        public boolean dir_flag;
        public boolean location_flag;
        public boolean td_flag;
    }
}
