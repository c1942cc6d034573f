/*
 * Fetches log-service credentials from a config endpoint and tracks when their token expires,
 * keeping all state in static fields shared by every caller. requestSlsConfig posts an encrypted
 * request and decrypts the reply. It records serverTime and tokenExpireTime, passes key id, secret
 * and token to the callback, and caches the decrypted config in shared preferences. When a request
 * fails it calls itself again, up to a retry limit. refreshTokenIfExpired compares serverTime plus
 * tokenExpireTime with the device clock and asks AdTool to refresh the token. reportSlsError
 * counts log errors, starts token refreshes no more than once per five minutes, and posts one
 * encrypted error report after ten errors.
 */
package com.lannevel.adx.sdk.manager;

import android.content.Context;

import com.aliyun.sls.android.producer.LogProducerResult;
import com.g.is.AesUtils;
import com.g.is.ApiClient;
import com.g.is.HttpCallback2;
import com.g.is.ReportApi;
import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.adx.sdk.tracker.report.util.SharedPreferencesHelper;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public final class SlsConfigManager {

    /**
     * Counts the requests in the current retry run; a request is allowed while the count is at
     * most 5, so one run makes up to six attempts.
     */
    private static int retryCount = 0; // 重试次数
    /**
     * Holds current_time from the last successful reply; isExpired treats serverTime plus
     * tokenExpireTime as epoch seconds.
     */
    public static long serverTime;//服务器时间
    /**
     * True while a config request is in flight, so concurrent calls to requestSlsConfig do
     * nothing.
     */
    public static boolean requesting;
    /**
     * Set when a refresh is started and cleared only when a later check finds the token still
     * valid, so repeated expired checks do not start more refreshes.
     */
    public static boolean tokenRefreshing;
    public static long tokenExpireTime;//过期时间
    public static String tag = "sls_tag";
    private static int errorCount = 0;
    /**
     * Set when the error report is sent and never reset in this class, so later reportSlsError
     * calls stop after the refresh step.
     */
    private static volatile boolean errorReporting;
    /**
     * False when the token had already expired by the device clock on arrival, which points to a
     * wrong system time; this value is sent in error reports.
     */
    public static boolean systemTimeOk = true;
    /**
     * Time in milliseconds of the last refresh started by reportSlsError; because it starts at 0,
     * the first call always refreshes.
     */
    private static long lastTokenRefresh = 0;

    public interface SlsConfigCallback {
        void slsConfigCallback(String KeyId, String KeySecret, String Token);
    }

    /**
     * Example: serverTime 1000 and tokenExpireTime 3600 give 4600; at device time 5000 seconds the
     * token counts as expired and one refresh is started.
     */
    public static void refreshTokenIfExpired() {
        long expireTime = serverTime + tokenExpireTime;
        if (isExpired(expireTime)) {
            if (tokenRefreshing) return;
            tokenRefreshing = true;
            BLogger.d(tag, "sls token过期，刷新token");
            AdTool.getAdTool().refreshSLSToken(AdTool.getAdTool().getContext());
        }else {
            tokenRefreshing=false;
        }
    }


    /**
     * Takes epoch seconds; a time equal to the current second still counts as valid.
     */
    public static boolean isExpired(long time) {
        long nowTime = System.currentTimeMillis()/1000L;
        return time < nowTime;
    }


    public static void requestSlsConfig(final Context context, final SlsConfigCallback callback) {
        try {
            // Once the limit is reached and no request is pending, the else branch resets the
            // counter without sending anything, so the next call starts a new run.
            if (retryCount <= 5 && !requesting) {
                requesting = true;
                BLogger.d(tag, "requestSlsConfig");
                retryCount++;
                JSONObject jsonObject = new JSONObject();
                JSONObject data = new JSONObject();
                data.put("sls_type", "own");
                // The request body is a JSON object whose data field holds the encrypted form of
                // {"sls_type":"own"}.
                jsonObject.put("data", AesUtils.encrypt(data.toString()));
                RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), jsonObject.toString());
                ReportApi httpInterface = (ReportApi) ApiClient.getInstance().getService("confme");
                httpInterface.postTrace(body).enqueue(new HttpCallback2() {
                    @Override
                    public void onSucceed(String result) {
                        try {
                            // Cleared first so that the retry calls below are not blocked by the
                            // in-flight guard.
                            requesting = false;
                            JSONObject jb = new JSONObject(result);
                            if (jb.optInt("code") == 1) {//成功:1
                                String data = AesUtils.decrypt(jb.optString("data"));
                                JSONObject json = new JSONObject(data);

                                String access_key_id = json.optString("access_key_id");
                                String access_key_secret = json.optString("access_key_secret");
                                String token = json.optString("token");
                                serverTime = json.optLong("current_time");
                                tokenExpireTime = json.optLong("token_expire_time");

                                //当前时间戳 大于 服务器token时间戳 说明系统时间不准确了，需要上报这个问题
                                if (isExpired(serverTime+tokenExpireTime)) {
                                    BLogger.e(tag, "系统时间不准确");
                                    systemTimeOk=false;
                                } else {
                                    systemTimeOk=true;
                                }

                                // The retry counter is reset only when a callback exists; without
                                // one, even successful requests use up the retry budget.
                                if (callback != null) {
                                    retryCount = 0;
                                    callback.slsConfigCallback(access_key_id, access_key_secret, token);
                                }
                                // Caches the whole decrypted config JSON under
                                // report_sdk_sls_config.
                                SharedPreferencesHelper.getInstance(context).putString("report_sdk_sls_config", data);
                                BLogger.d(tag, "requestSlsConfig data received");
                            } else {
                                BLogger.d(tag, "重试1 requestSlsConfig" );
                                requestSlsConfig(context, callback);
                            }
                        } catch (Exception e) {
                            // Decryption and parsing errors, and exceptions thrown by the
                            // callback, also lead to a retry.
                            BLogger.d(tag, "重试2 requestSlsConfig" );
                            requestSlsConfig(context, callback);
                        }
                    }

                    @Override
                    public void onFailed(int errorCode, String errorInfo) {
                        requesting = false;
                        BLogger.d(tag, "requestSlsConfig OnFailed:" + errorCode + " : " + errorInfo);
                        BLogger.d(tag, "重试2 requestSlsConfig" );
                        requestSlsConfig(context, callback);
                    }
                });
            } else if (!requesting) {
                retryCount = 0;
            }

        } catch (JSONException e) {
            // Only the synchronous JSON building can throw here; network results arrive through
            // the callback.
            e.printStackTrace();
        }
    }


    /**
     * 累计失败达到10次后，向服务器上报一次SLS错误信息
     */
    public static void reportSlsError(LogProducerResult result,String reqId,String errorMessage) {

        try {
            long nowTime = System.currentTimeMillis();
            // 300000 ms is five minutes, so a burst of errors starts at most one token refresh per
            // five minutes.
            if ((nowTime-lastTokenRefresh)>=300000) {
                lastTokenRefresh = nowTime;
                AdTool.getAdTool().refreshSLSToken(AdTool.getAdTool().getContext());
            }

            if (errorReporting)return;
            errorCount++;
            // Calls one to nine only add to the count; the tenth call, with errorCount at 10,
            // sends the report.
            if (errorCount<10) {
                return;
            }
            errorReporting = true;
            BLogger.d(tag, "reportSlsErrorInfo");
            JSONObject json = new JSONObject();//存放Data二级json

            JSONObject jsonObject = new JSONObject();
            json.put("sls_type", "own");
            json.put("errorMessage", errorMessage);
            // The LogProducerResult object is stored as it is; error_time is in milliseconds,
            // unlike serverTime.
            json.put("resultCode", result);
            json.put("reqId", reqId);
            json.put("error_time", System.currentTimeMillis());
            json.put("isSystemTimeOk", systemTimeOk);

            jsonObject.put("data", AesUtils.encrypt(json.toString()));


            RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), jsonObject.toString());
            ReportApi httpInterface = (ReportApi) ApiClient.getInstance().getService("confme");
            // The outcome is only logged; errorReporting stays set whether the report succeeds or
            // fails.
            httpInterface.postReport(body).enqueue(new HttpCallback2() {
                @Override
                public void onSucceed(String result) {
                    BLogger.d(tag, "reportErrorInfo OnSucceed result=" + result);
                }

                @Override
                public void onFailed(int errorCode, String errorInfo) {
                    BLogger.d(tag, "reportErrorInfo OnFailed result=" + errorInfo);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
