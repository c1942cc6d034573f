/*
 * Enum singleton that saves app subscription requests and reports app status to statistics. A
 * request is stored as a SubscribeTask holding only its app id, through SubscribeStorage.
 * buildStatusObject makes the JSON that onAppStatusUpload later reads into a string map and tracks
 * on a ThreadUtil pool. Both entry points do nothing when AdSdkBase has no instance.
 */
package com.elravo.sdk.business.subscribe;

import com.elravo.baseutil.ThreadUtil;
import com.elravo.logger.util.RunLog;
import com.elravo.sdk.business.engine.AdSdkBase;
import com.elravo.sdk.business.subscribe.helper.SubscribeStorage;
import com.elravo.sdk.business.subscribe.model.SubscribeTask;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预约下载应用的状态上报
 */
public enum SubscribeManager {

    INSTANCE;

    private static final String TAG = "Scrdlman";

    /**
     * @param status   应用状态，如 2 为已安装
     * @param fileName 下载的文件名
     */
    public static JSONObject buildStatusObject(int status, String fileName) {
        JSONObject object = new JSONObject();
        try {
            object.put("status", status);
            object.put("file_name", fileName);
        } catch (JSONException e) {
            // A failed put is logged and the partial object is still returned, never null.
            RunLog.e(TAG, "build status object error", e);
        }
        return object;
    }

    /**
     * 落地页 JS（noah.subscribeApp）发来的预约请求：按 app_id 存到本地，应用上线后再下载
     *
     * @return 是否保存成功
     */
    public boolean onReceiveSubScribeRequest(JSONObject request) {
        AdSdkBase adSdkBase = AdSdkBase.getInstance();
        // optLong gives 0 when app_id is missing or not numeric, so the check below rejects it
        // along with negative ids.
        long appId = request.optLong("app_id");
        if (adSdkBase == null || appId <= 0) {
            return false;
        }
        SubscribeTask task = new SubscribeTask();
        task.appId = appId;
        return new SubscribeStorage(adSdkBase).saveSubscribeEvent(task);
    }

    public void onAppStatusUpload(final JSONObject statusObject) {
        final AdSdkBase adSdkBase = AdSdkBase.getInstance();
        if (adSdkBase == null) {
            return;
        }
        ThreadUtil.runOnPool(4, new Runnable() {
            @Override
            public void run() {
                Map<String, String> hashMap = new HashMap<>();
                // optString gives the int status as text, e.g. 2 becomes "2"; a missing key
                // becomes "".
                hashMap.put("status", statusObject.optString("status"));
                hashMap.put("file_name", statusObject.optString("file_name"));
                adSdkBase.getWaStatsManager().track("mediation", "app_subscribe_status", hashMap);
            }
        });
    }
}
