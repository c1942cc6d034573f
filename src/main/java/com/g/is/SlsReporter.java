/*
 * Holds static state for fetching log-service credentials and for a one-time error report; both go
 * through the "confme" ReportApi service, with the data JSON encrypted by AesUtils.
 * requestSlsConfig blocks overlapping requests with isRequesting and counts attempts in
 * retryCount. It retries at once on a bad reply, after a growing delay on failure, and after a
 * 10-second watchdog. On success it stores the decrypted config in shared preferences and hands
 * the keys to the callback. Token freshness is judged from serverTime plus tokenExpireTime against
 * the device clock, and retry runnables run on the main looper.
 */
package com.g.is;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.aliyun.sls.android.producer.LogProducerResult;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import app.deviceid.util.AppContextHolder;

public class SlsReporter {
    /**
     * Once set, reportSlsError returns early for the rest of the process's life.
     */
    private static volatile boolean errorReported;
    /**
     * Nothing here resets it, so the report is sent on the tenth counted error.
     */
    private static int errorCount;
    /**
     * Starts at 0, so the first refreshIfDue call refreshes.
     */
    private static long lastCheckTime;
    private static Handler handler;
    static {
        handler = new Handler(Looper.getMainLooper());
    }

    public  static boolean isTokenRefreshing;
    public  static String TAG = "sls_report_tag";
    public  static boolean isSystemTimeOk;

    static {
        isSystemTimeOk = true;
    }

    /**
     * Together with serverTime, taken from the config reply and compared in seconds by isExpired.
     */
    public  static long tokenExpireTime;
    public  static long serverTime;
    public  static HashMap<String, String> debugInfo = new HashMap();

    /**
     * Throttles refreshToken to at most one call per 60,000 ms: with calls at 0 s, 30 s and 61 s,
     * the refresh runs at 0 s and again at 61 s.
     */
    public static void refreshIfDue() {
        long now = System.currentTimeMillis();
        if (now - lastCheckTime >= 60000L) { // 超过1分钟
            lastCheckTime = now;
            ReportEngine.getInstance().refreshToken();
        }
    }

    private static int retryCount = 0;
    public static boolean isRequesting = false;
    public static boolean hasResponded = false;

    public static void reportSlsError(LogProducerResult result,String reqId,String errorMessage) {
        try {
            // Runs before the early-return checks, so every error can still trigger a throttled
            // token refresh.
            refreshIfDue();

            if (errorReported) {
                return;
            }
            errorCount++;
            if (errorCount < 10) {
                return; // 小于10次不上报
            }
            errorReported = true;

            Log.d(TAG,"reportSlsErrorInfo");
            JSONObject jsonObject = new JSONObject();
            JSONObject data = new JSONObject();
            data.put("sls_type", "own");
            data.put("rq_s", "app");
            data.put("errorMessage", errorMessage);
            data.put("resultCode", result);
            data.put("reqId", reqId);
            data.put("error_time", System.currentTimeMillis());
            data.put("isSystemTimeOk", isSystemTimeOk);

            // Only the encrypted string is sent, under the "data" key.
            jsonObject.put("data", AesUtils.encrypt(data.toString()));
            RequestBody requestBody =
                    RequestBody.create(MediaType.parse("application/json;charset=utf-8"), jsonObject.toString());

            ((ReportApi) ApiClient.getInstance().getService("confme"))
                    .postReport(requestBody)
                    .enqueue(new HttpCallback2() {
                        @Override
                        public void onSucceed(String result) {
                            Log.d(TAG,"reportErrorInfo OnSucceed result=" + result);

                        }
                        @Override
                        public void onFailed(int code, String msg) {
                            Log.d(TAG,"reportErrorInfo OnFailed result=" + msg);
                        }
                    });


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }



    public static int setRetryCount(int num) {
        return retryCount = num;
    }

    /**
     * isTokenRefreshing is cleared only once the token is seen as fresh again, so only one refresh
     * starts while it stays expired.
     */
    public static void checkTokenExpiry() {
        if (isExpired(serverTime + tokenExpireTime)) {
            if (isTokenRefreshing) {
                return;
            }
            isTokenRefreshing = true;
            ReportEngine.getInstance().refreshToken();
        } else {
            isTokenRefreshing = false;
        }
    }


    public static void requestSlsConfig(CredentialsCallback callback) {
        try {


            // Stops once retryCount exceeds 5; a successful reply with a non-null callback, or the
            // failure runnable at 5, resets it to 0.
            if (getRetryCount() > 5) return;
            if (isRequesting ) return;
            isRequesting = true;

            // The attempt is counted before sending, and r is recorded in debugInfo.
            int r = setRetryCount(getRetryCount() + 1);


            JSONObject jsonObject = new JSONObject();
            JSONObject data = new JSONObject();
            data.put("sls_type", "own");
            data.put("rq_s", "app");

            jsonObject.put("data", AesUtils.encrypt(data.toString()));
            RequestBody requestBody =
                    RequestBody.create(MediaType.parse("application/json;charset=utf-8"), jsonObject.toString());

            debugInfo.put("slsReq",""+r);

            ((ReportApi) ApiClient.getInstance().getService("confme"))
                    .postTrace(requestBody)
                    .enqueue(new HttpCallback2() {
                        @Override
                        public void onSucceed(String result) {

                            debugInfo.put("slsReqS",result);
                            try {

                                // Cleared before parsing, so the 10-second watchdog below does not
                                // start a second request.
                                isRequesting = false;
                                hasResponded = true;

                                JSONObject r = new JSONObject(result);
                                // code 1 is the only accepted reply; any other code calls
                                // requestSlsConfig again at once, limited by the retry count.
                                if (r.optInt("code") == 1) {
                                    String data = AesUtils.decrypt(r.optString("data"));

                                    AppContextHolder.initialize();
                                    SharedPreferences sharedPref = AppContextHolder.context.getSharedPreferences("d_data", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = sharedPref.edit();
                                    editor.putString("report_sdk_sls_config", data);
                                    editor.apply();

                                    JSONObject configJson = new JSONObject(data);
                                    String accessKeyId = configJson.optString("access_key_id");
                                    String accessKeySecret = configJson.optString("access_key_secret");
                                    String securityToken = configJson.optString("token");
                                    serverTime = configJson.optLong("current_time");
                                    tokenExpireTime = configJson.optLong("token_expire_time");
                                    // If the config is already past its expiry by the device
                                    // clock, only isSystemTimeOk is set to false; the keys are
                                    // still stored and passed on.
                                    boolean expired = isExpired(serverTime + tokenExpireTime);
                                    if (expired) {
                                        Log.e(TAG, "系统时间不准确");
                                        isSystemTimeOk = false;
                                    } else {
                                        isSystemTimeOk = true;
                                    }

                                    // With a null callback the config is stored but retryCount is
                                    // not reset.
                                    if (callback != null) {
                                        setRetryCount(0);
                                        callback.onCredentials(accessKeyId, accessKeySecret, securityToken);
                                    }
                                }else {
                                    Log.d(TAG,"重试1 requestSlsConfig");
                                    requestSlsConfig(callback);
                                }


                            } catch (Exception e) {
                                Log.d(TAG,"重试2 requestSlsConfig:" + e.getMessage());
                                requestSlsConfig(callback);
                            }

                        }
                        @Override
                        public void onFailed(int code, String msg) {
                            debugInfo.put("slsReqF",code+msg);

                            isRequesting = false;
                            hasResponded = true;

                            Log.d(TAG,"重试3 requestSlsConfig OnFailed:" + code + " : " + msg);
                            // The delay is 2^min(5, retryCount) seconds: after the first attempt
                            // retryCount is 1, giving 2 s; from 5 on it stays at 32 s.
                            long delay = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(5
                                    , getRetryCount())));
                            getHandler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // After 5 attempts the counter resets and this chain stops
                                    // until requestSlsConfig is called again.
                                    if(getRetryCount()>=5){
                                        setRetryCount(0);
                                        return;
                                    }
                                    requestSlsConfig(callback);
                                }

                            }, delay);

                        }
                    });
            // Watchdog: if no callback has cleared isRequesting within 10 s, the flag is dropped
            // and the request is sent again.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isRequesting) {
                        isRequesting = false;
                        requestSlsConfig(callback);
                    }
                }
            }, 10000);

        } catch (Exception e) {
            Log.d(TAG,"requestSlsConfig Exception:" + e.getMessage());
            e.printStackTrace();
        }

    }






    /**
     * et is in seconds; a value equal to the current second counts as not expired.
     */
    public static boolean isExpired(long et) {
        long today = System.currentTimeMillis() / 1000;
        boolean b = et < today;
        return b;
    }

    public static int getRetryCount() {
        return retryCount;
    }

    public static Handler getHandler() {
        return handler;
    }

    /**
     * The three values are read with optString, so a missing key arrives as an empty string.
     */
    public interface CredentialsCallback {
        void onCredentials(String accessKeyId, String accessKeySecret, String securityToken);
    }
}
