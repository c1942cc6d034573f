/*
 * Runs a real-name verification flow for the game. checkAndShowDialog asks the server through
 * isNeedVerified whether the user still needs verification, and on any failure it falls back to
 * the stored "file_user_data"/"is_need_verify" preference, which defaults to true. If verification
 * is needed, a full-screen policy notice leads to an input dialog, whose submit posts the name and
 * ID number as AES-encrypted JSON. An accepted answer clears the preference and notifies the
 * script layer, while a rejected one locks the button for a countdown. Each network outcome is
 * sent as a tracker event, and postVerifyRequest is a separate OkHttp form POST that reports back
 * on the main thread.
 */
package org.cocos2dx.javascript.box.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.appbox.baseutils.AesUtils;
import com.appbox.baseutils.LogUtils;
import com.appbox.baseutils.PrefsUtil;
import com.appbox.retrofithttp.RetrofitHttpManager;
import com.appbox.retrofithttp.callback.SimpleCallBack;
import com.appbox.retrofithttp.exception.ApiException;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.cocos2dx.javascript.JavaScriptHelper;
import org.cocos2dx.javascript.box.appconfig.AppConfigManager;
import org.cocos2dx.javascript.box.boxtracker.MultiProcessBoxTracker;
import org.json.JSONObject;

public class VerifyNoUtils {
    private static final String TAG = "VerifyNoUtils";
    /**
     * Seconds the submit button stays disabled after a rejected submission; startRetryCountdown
     * multiplies by 1000, so 20 gives a 20000 ms timer.
     */
    private static final int RETRY_INTERVAL = 20; // 每次重试的时间（秒）
    /**
     * Wall-clock milliseconds of the last rejected submission, set in parseIdentityResponse.
     */
    private long lastSubmitTime = 0;  // 上次提交时间

    /** 防沉迷校验地址(测试) */
    public static final String URL_IDENTITY_TEST = "http://config.service-host.example/conf/identity_a/v";
    /** 是否需要防沉迷校验(测试) */
    public static final String URL_NEED_VERIFY_TEST = "http://config.service-host.example/conf/identity_a/n";
    /** 是否需要防沉迷校验*/
    public static final String URL_NEED_VERIFY = "http://confme."+ AppConfigManager.getInstance().getBaseUrl() +"/identity_a/n";
    /** 防沉迷校验地址*/
    public static final String URL_IDENTITY = "http://confme."+ AppConfigManager.getInstance().getBaseUrl() +"/identity_a/v";

    /**
     * Used for Toasts only; the dialogs are built on the Activity passed to each call.
     */
    private Context context;

    public VerifyNoUtils(Context context) {
        this.context = context;
    }

    /**
     * Starts the check from the UI thread; a false result only shows a toast, and a true one opens
     * the two-step dialog flow.
     */
    public void checkAndShowDialog(Activity activity) {
        activity.runOnUiThread(() -> {
            isNeedVerified(needVerify -> {
                if (!needVerify){
                    Toast.makeText(context, "已在防沉迷系统实名过，可直接进入游戏", Toast.LENGTH_SHORT).show();
                } else {
                    showPolicyDialog(activity);
                }
            });
        });
    }

    /**
     * 是否需要防沉迷校验
     */
    public void isNeedVerified(NeedVerifyCallback callback) {
        String url = URL_NEED_VERIFY;
        // Fallback answer for every failure path: the last value saved by a successful check or
        // submission, or true if none was ever saved, so an offline first launch still asks for
        // verification.
        boolean defNeedVerified = PrefsUtil.getBoolean("file_user_data", "is_need_verify", true);
        // One map per call, shared by the success and error branches, collecting the fields sent
        // with the u_is_verify event.
        HashMap<String, String> map = new HashMap<>();
        try {
            RetrofitHttpManager.get(url).execute(new SimpleCallBack() {
                @Override
                public void onSuccess(Object o) {
                    parseNeedVerifyResponse((String)o);
                }

                @Override
                public void onError(ApiException e) {
                    LogUtils.log(TAG, "isVerified onError:" + e.getMessage());
                    map.put("is_need_verify_result", e.getMessage());
                    MultiProcessBoxTracker.onEvent("u_is_verify", map);
                    // No usable server answer, so the caller gets the stored fallback instead.
                    callback.onResult(defNeedVerified);
                }

                public void parseNeedVerifyResponse(String s) {
                    LogUtils.log(TAG, "isVerified onSuccess:" + s);
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        // optInt returns 0 when "code" is absent, so only an explicit 1 is treated
                        // as success; any other code delivers defNeedVerified.
                        int code = jsonObject.optInt("code");
                        if (code == 1){
                            String data = jsonObject.optString("data");
                            // "data" holds AES-encrypted JSON; after decrypting,
                            // {"need_verify":false} yields false, and a missing need_verify key
                            // also yields false through optBoolean.
                            data = AesUtils.decrypt(data);
                            JSONObject jsonObject1 = new JSONObject(data);
                            boolean needVerify = jsonObject1.optBoolean("need_verify");
                            map.put("needVerify", String.valueOf(needVerify));
                            // Cached so that a later failed check reuses this server answer as its
                            // fallback.
                            PrefsUtil.putBoolean("file_user_data", "is_need_verify", needVerify);
                            callback.onResult(needVerify);
                        } else {
                            callback.onResult(defNeedVerified);
                        }
                        // The raw response is tracked after the callback has already run, on both
                        // code branches.
                        map.put("is_need_verify_result", s);
                        MultiProcessBoxTracker.onEvent("u_is_verify", map);
                    } catch (Exception e) {
                        LogUtils.log(TAG, "isVerified onSuccess: Exception:" + e.getMessage());
                        map.put("is_need_verify_result", s);
                        map.put("error", e.getMessage());
                        MultiProcessBoxTracker.onEvent("u_is_verify", map);
                        e.printStackTrace();
                        callback.onResult(defNeedVerified);
                    }
                }
            });
        } catch (Exception e){
            map.put("error", e.getMessage());
            MultiProcessBoxTracker.onEvent("u_is_verify", map);
            e.printStackTrace();
            callback.onResult(defNeedVerified);
        }
    }

    /**
     * 展示防沉迷1
     */
    private void showPolicyDialog(Activity activity) {
        // Full screen and non-cancelable, so back presses and outside touches do nothing; only the
        // confirm button moves on.
        Dialog dialog = new Dialog(activity, com.cshyl.suqkl.R.style.BaseDialog);
        dialog.setContentView(com.cshyl.suqkl.R.layout.dialog_ysdk_tips);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        dialog.setCancelable(false);

        StringBuilder message = new StringBuilder();
        message.append("未成年人防沉迷政策通知\n");
        message.append("针对未成年人过度使用甚至沉迷网络游戏问题，进一步严格管理措施，坚决防止未成年人沉迷网络游戏，切实保护未成年人身心健康。国家新闻出版署近期发布了《关于进一步严格管理 切实防止未成年人沉迷网络游戏的通知》，部分规则如下：\n");
        message.append("1、所有玩家账号均须使用实名注册，否则将无法享受游戏服务。\n");
        message.append("2、防沉迷设置\n严格控制未成年人使用网络游戏的时段、时长。仅可在周五、周六、周日和法定节假日每日20时至21时向未成年人提供1小时服务，其他时间均不得以任何形式向未成年人提供网络游戏服务。");

        TextView tvContent = (TextView)dialog.findViewById(com.cshyl.suqkl.R.id.tv_content);
        tvContent.setText(message.toString());
        dialog.findViewById(com.cshyl.suqkl.R.id.btn_confirm).setOnClickListener(v -> {
            // The notice is dismissed before the input dialog opens, so only one dialog is shown
            // at a time.
            dialog.dismiss();
            showInputDialog(activity);
        });
        dialog.show();
    }

    /**
     * 展示防沉迷2
     */
    private void showInputDialog(Activity activity) {
        Dialog dialog = new Dialog(activity, com.cshyl.suqkl.R.style.BaseDialog);
        dialog.setContentView(com.cshyl.suqkl.R.layout.dialog_ysdk_verify);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        dialog.setCancelable(false);

        EditText etName = (EditText) dialog.findViewById(com.cshyl.suqkl.R.id.et_name);
        EditText etId = (EditText) dialog.findViewById(com.cshyl.suqkl.R.id.et_id);
        Button btnSubmit = (Button) dialog.findViewById(com.cshyl.suqkl.R.id.btn_submit);

        btnSubmit.setOnClickListener(v -> {
            String name = etName.getText().toString().trim();
            String id = etId.getText().toString().trim();

            // Local check only: both fields must be non-empty after trimming and the ID must be 15
            // or 18 characters long, so a 17-character ID is rejected here without any request.
            if (TextUtils.isEmpty(name) || TextUtils.isEmpty(id)
                    || (id.length() != 18 && id.length() != 15)) {
                Toast.makeText(context, "姓名/身份证号填写错误，请重试", Toast.LENGTH_SHORT).show();
                return;
            }

            String url = URL_IDENTITY;
            // Counts the attempt before the request is sent, whatever its outcome.
            MultiProcessBoxTracker.onEvent("u_verify_no", null);

            // Body shape is {"data":"<AES of {idNumber,name}>"}; if building or encrypting throws,
            // the outer object is posted with whatever it holds, possibly just {}.
            JSONObject jsonObject = new JSONObject();
            try {
//                {"data":"AES加密"}
                JSONObject insideJson = new JSONObject();
                insideJson.put("idNumber", id);
                insideJson.put("name", name);
                String data = AesUtils.encrypt(insideJson.toString());
                jsonObject.put("data", data);
            } catch (Exception e){
                e.printStackTrace();
            }

            // A fresh map per click holds the fields for this submission's tracker event.
            HashMap<String, String> map = new HashMap<>();
            MediaType jsonType = MediaType.parse("application/json;charset=utf-8");
            RequestBody requestBody = RequestBody.create(jsonType, jsonObject.toString());
            RetrofitHttpManager.post(url)
                    .requestBody(requestBody)
                    .execute(new SimpleCallBack() {
                        @Override
                        public void onSuccess(Object o) {
                            parseIdentityResponse((String)o);
                        }

                        @Override
                        public void onError(ApiException e) {
                            LogUtils.log(TAG, "请求验证 onError:" + e.getMessage());
                            map.put("identity_result", e.getMessage());
                            MultiProcessBoxTracker.onEvent("u_verify_result", map);
                            // A network error only shows a toast; the dialog stays open and the
                            // button stays enabled, so the user can retry at once.
                            Toast.makeText(context, "网络异常，请重试", Toast.LENGTH_SHORT).show();
                        }

                        public void parseIdentityResponse(String s) {
                            LogUtils.log(TAG, "请求验证 onSuccess:" + s);
                            // Tracked before parsing, so the raw response is recorded even when it
                            // cannot be parsed.
                            map.put("identity_result", s);
                            MultiProcessBoxTracker.onEvent("u_verify_result", map);
                            try {
                                JSONObject json = new JSONObject(s);
                                int code = json.optInt("code");
                                // Accepted: clear the flag so later failed checks fall back to "no
                                // verification", close the dialog and tell the script layer.
                                if (code == 1){
                                    PrefsUtil.putBoolean("file_user_data", "is_need_verify", false);
                                    dialog.dismiss();
                                    JavaScriptHelper.onCocosCallAndroid("window.callAndroid.onYSDKLoginSuccess()");
                                } else {
                                    // Any other code, including a missing one read as 0, disables
                                    // the button for RETRY_INTERVAL seconds and shows the
                                    // input-error toast.
                                    lastSubmitTime = System.currentTimeMillis();  // 记录提交时间
                                    btnSubmit.setEnabled(false);  // 禁止点击
                                    startRetryCountdown(btnSubmit);
                                    Toast.makeText(context, "姓名/身份证号填写错误，请重试", Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                LogUtils.log(TAG, "请求验证 onSuccess Exception:" + e.getMessage());
                                map.put("identity_result", s);
                                map.put("error", e.getMessage());
                                MultiProcessBoxTracker.onEvent("identity_error", map);
                                e.printStackTrace();
                            }
                        }
                    });
        });
        dialog.show();
    }

    private void startRetryCountdown(Button submitBtn) {
        // 按钮禁用的时间（以秒为单位）
        long countdownTime = RETRY_INTERVAL;
        // Counts 20000 ms in 1000 ms ticks; the label uses integer division, so 19999 ms remaining
        // shows "19秒后重试".
        CountDownTimer countDownTimer = new CountDownTimer(countdownTime * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                submitBtn.setText((millisUntilFinished / 1000) + "秒后重试");
            }

            @Override
            public void onFinish() {
                // Restores the label and re-enables the button, so the user can submit again.
                submitBtn.setText("提交");
                submitBtn.setEnabled(true);
            }
        };
        countDownTimer.start();
    }

    /**
     * Builds a new client per call with 15-second connect, read and write timeouts; every outcome
     * reaches the callback on the main looper, and a null callback is skipped.
     */
    public void postVerifyRequest(String url, String key, String secret, String trueName, String idenNo, VerifyCallback callback) {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .build();

        // typeId and format are fixed values; the other four fields come from the arguments.
        FormBody formBody = new FormBody.Builder()
                .add("key", key)
                .add("secret", secret)
                .add("trueName", trueName)
                .add("idenNo", idenNo)
                .add("typeId", "3001")
                .add("format", "json")
                .build();

        Request request = new Request.Builder()
                .url(url)
                .addHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
                .post(formBody)
                .build();

        // enqueue runs the call on OkHttp's own threads, so each result is reposted to the main
        // looper before the callback is invoked.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (callback != null) {
                        callback.onResult(false, "网络请求失败: " + e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (response.isSuccessful() && response.body() != null) {
                        // The body is read here on the background thread, because it can be
                        // consumed only once and the finally block closes it.
                        String responseBody = response.body().string();
                        new Handler(Looper.getMainLooper()).post(() -> {
                            if (callback != null) {
                                callback.onResult(true, responseBody);
                            }
                        });
                    } else {
                        // A non-2xx status or a missing body gives success=false with the status
                        // code, e.g. "服务器返回错误: 500".
                        new Handler(Looper.getMainLooper()).post(() -> {
                            if (callback != null) {
                                callback.onResult(false, "服务器返回错误: " + response.code());
                            }
                        });
                    }
                } catch (Exception e) {
                    // Failures while reading the body are reported as success=false with the
                    // exception message.
                    new Handler(Looper.getMainLooper()).post(() -> {
                        if (callback != null) {
                            callback.onResult(false, "处理响应失败: " + e.getMessage());
                        }
                    });
                } finally {
                    // Runs on every branch, so the response body is closed whether reading it
                    // succeeded or threw.
                    if (response.body() != null) {
                        response.body().close();
                    }
                }
            }
        });
    }

    /**
     * success is true only for an HTTP 2xx response with a body, and result then holds the raw
     * body; otherwise result holds an error message.
     */
    public interface VerifyCallback {
        void onResult(boolean success, String result);
    }

    /**
     * needVerify is true when the server answer, or the stored fallback, says the dialogs must be
     * shown.
     */
    public interface NeedVerifyCallback {
        void onResult(boolean needVerify);
    }
}
