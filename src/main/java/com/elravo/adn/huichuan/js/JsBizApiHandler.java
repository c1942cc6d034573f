/*
 * Serves the native side of the JS calls registered by JsApiBridge: execute matches the method
 * name, runs one helper, and sends the resulting JsResult through the callback. Most helpers
 * answer at once. The two phone-login calls instead return null so execute sends nothing, and they
 * reply later from the login provider's success or failure callback. Providers for sharing, phone
 * login and URL parameters come from AdSdkBase and may be absent, in which case their work is
 * skipped. Error bodies are JSON objects with an error_msg field, built by createErrorResult.
 */
package com.elravo.adn.huichuan.js;

import android.content.Context;
import android.text.ClipboardManager;
import android.widget.Toast;

import com.elravo.adn.base.web.js.jssdk.JsApiManager;
import com.elravo.adn.base.web.js.jssdk.JsCallback;
import com.elravo.adn.base.web.js.jssdk.JsResult;
import com.elravo.adn.base.web.js.jssdk.handler.JsApiHandler;
import com.elravo.api.ISdkLoginPhone;
import com.elravo.api.ISdkShareNotify;
import com.elravo.api.IUCParamsFetcher;
import com.elravo.baseutil.StringUtil;
import com.elravo.logger.util.RunLog;
import com.elravo.sdk.business.engine.AdSdkBase;
import com.elravo.sdk.business.subscribe.SubscribeManager;

import org.json.JSONObject;

public class JsBizApiHandler implements JsApiHandler {

    private static final String TAG = "noah_js";

    /**
     * Copied text is cut to this many characters (102400) before it reaches the clipboard.
     */
    private static final int MAX_TEXT_LENGTH = 100 * 1024;

    /**
     * Gives INVALID_PARAM for null or empty params, OK when SubscribeManager accepts the request,
     * and UNKNOWN_ERROR with a fixed message otherwise.
     */
    private JsResult handleSubscribe(JSONObject paramsGson) {
        if (paramsGson != null && paramsGson.length() != 0) {
            boolean result = SubscribeManager.INSTANCE.onReceiveSubScribeRequest(paramsGson);
            if (result) {
                return new JsResult(JsResult.Status.OK, "");
            }
            return new JsResult(JsResult.Status.UNKNOWN_ERROR, "save local fail");
        } else {
            return new JsResult(JsResult.Status.INVALID_PARAM, "");
        }
    }

    /**
     * 分享至微信功能传递
     */
    public static JsResult handleShare(JSONObject paramsGson) {
        // Returns OK even when no share notifier is registered; only missing or empty params give
        // INVALID_PARAM.
        if (paramsGson != null && paramsGson.length() != 0) {
            ISdkShareNotify shareNotify = AdSdkBase.getInstance().getSdkShareNotify();
            if (shareNotify != null) {
                shareNotify.notifyShareWeiXin(paramsGson);
            }
            return new JsResult(JsResult.Status.OK, "");
        } else {
            return new JsResult(JsResult.Status.INVALID_PARAM, "");
        }
    }


    private JsResult copyToClipboard(JSONObject paramsGson) {
        String text = "";
        // Defaults are no text and toast on; a missing toast key gives an empty string from
        // optString, which is not "0", so the toast still shows.
        boolean isFeedback = true;
        if (paramsGson != null) {
            text = paramsGson.optString("text");
            isFeedback = !paramsGson.optString("toast").equals("0");
        }
        // Empty text skips both the clipboard and the toast but still returns OK.
        if (StringUtil.isNotEmpty(text)) {
            // Example: a 150000-character text keeps only its first 102400 characters.
            if (text.length() > MAX_TEXT_LENGTH) {
                text = text.substring(0, MAX_TEXT_LENGTH);
            }
            Context context = AdSdkBase.getApplicationContext();
            if (context != null) {
                final ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                if (manager != null) {
                    // Clipboard failures are only printed; the result stays OK and the toast can
                    // still show.
                    try {
                        manager.setText(text);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            if (isFeedback) {
                Toast.makeText(AdSdkBase.getApplicationContext(), "已复制，长按输入框即可粘贴", Toast.LENGTH_LONG).show();
            }
        }
        return new JsResult(JsResult.Status.OK, "");
    }

    /**
     * 获取登录获取掩码手机号
     */
    private JsResult getLoginMaskPhone(final JsCallback jsCallback, JSONObject paramsGson) {
        // paramsGson is read before any check, so null params throw here; a missing time_out reads
        // as 0.
        final String authKey = paramsGson.optString("auth_key");
        int timeout = paramsGson.optInt("time_out");
        // Without a callback there is no way to deliver the later answer, so no request is
        // started.
        if (jsCallback == null) {
            return null;
        }

        ISdkLoginPhone iSdkLoginPhone = AdSdkBase.getInstance().getSdkLoginPhone();
        // If no login provider is registered, no reply is ever sent for this call.
        if (iSdkLoginPhone != null) {
            iSdkLoginPhone.getLoginPhoneFromApp(authKey, timeout, new ISdkLoginPhone.ISdkLoginPhoneGetCallback() {
                @Override
                public void onSuccess(String phoneNumber, String vendor, String protocolName, String protocolUrl) {
                    try {
                        // JSONObject.put with a null value removes the key, so any null field is
                        // simply absent from the payload.
                        JSONObject json = new JSONObject();
                        json.put("phone_number", phoneNumber);
                        json.put("vendor", vendor);
                        json.put("protocol_name", protocolName);
                        json.put("protocol_url", protocolUrl);
                        RunLog.i(TAG, "phoneNumber = " + phoneNumber);
                        jsCallback.sendResult(new JsResult(JsResult.Status.OK, json));
                        RunLog.i(TAG, "handleGetLoginMaskPhone success: " + phoneNumber);
                    } catch (Exception e) {
                        e.printStackTrace();
                        jsCallback.sendResult(createErrorResult(JsResult.Status.UNKNOWN_ERROR, e.getMessage()));
                    }
                }

                @Override
                public void onFail(String message) {
                    RunLog.i(TAG, "handleGetLoginMaskPhone fail: " + message);
                    jsCallback.sendResult(createErrorResult(JsResult.Status.UNKNOWN_ERROR, message));
                }
            });
        }
        // Returns null so execute sends nothing now; the real result arrives later through
        // jsCallback.
        return null;
    }

    /**
     * 获取登录信息Token
     */
    private JsResult getPhoneLoginToken(final JsCallback jsCallback, JSONObject paramsGson) {
        final String authKey = paramsGson.optString("auth_key");
        int timeout = paramsGson.optInt("time_out");
        // Unlike getLoginMaskPhone, an empty auth_key is rejected at once with INVALID_PARAM,
        // before the callback is checked.
        if (StringUtil.isEmpty(authKey)) {
            return createErrorResult(JsResult.Status.INVALID_PARAM, "auth key is empty");
        }
        if (jsCallback == null) {
            return null;
        }
        ISdkLoginPhone iSdkLoginPhone = AdSdkBase.getInstance().getSdkLoginPhone();
        if (iSdkLoginPhone != null) {
            iSdkLoginPhone.getPhoneTokenFromApp(authKey, timeout, new ISdkLoginPhone.IPhoneTokenGetCallback() {
                @Override
                public void onSuccess(String vendor, String token) {
                    try {
                        JSONObject json = new JSONObject();
                        json.put("vendor", vendor);
                        json.put("phone_token", token);
                        jsCallback.sendResult(new JsResult(JsResult.Status.OK, json));
                        RunLog.i(TAG, "handleGetLoginMaskPhone success");
                    } catch (Exception e) {
                        e.printStackTrace();
                        jsCallback.sendResult(createErrorResult(JsResult.Status.UNKNOWN_ERROR, e.getMessage()));
                    }
                }

                @Override
                public void onFail(String message) {
                    RunLog.i(TAG, "handleGetPhoneLoginToken fail: " + message);
                    jsCallback.sendResult(createErrorResult(JsResult.Status.UNKNOWN_ERROR, message));
                }
            });
        }

        return null;
    }

    /**
     * 通知提交手机号
     */
    private JsResult notifyPhoneCommit(JSONObject paramsGson) {
        if (paramsGson != null) {
            paramsGson.optBoolean("success");
        }
        return new JsResult(JsResult.Status.OK, "");
    }

    /**
     * 接口参数
     */
    private JsResult getUcParams(JSONObject paramsGson, String url) {
        // Null paramsGson throws here; a missing isHttps reads as false.
        String appid = paramsGson.optString("params");
        boolean isHttps = paramsGson.optBoolean("isHttps");
        JSONObject result = new JSONObject();
        IUCParamsFetcher iucParamsFetcher = AdSdkBase.getInstance().getUCParamsFetcher();
        if (iucParamsFetcher != null) {
            String ucParams = iucParamsFetcher.getUCParams(url, appid, isHttps);
            if (!StringUtil.isEmpty(ucParams)) {
                try {
                    // Parses a query string into a flat JSON object: for example "a=1&&b=2&c"
                    // gives {"a":"1","b":"2"}, skipping the empty piece and the piece without "=".
                    // Pieces like "k=x=y" or "k=" do not split into exactly two parts and are
                    // dropped, and values keep whatever encoding they came with.
                    String[] ucParamList = ucParams.split("&");
                    for (String pair : ucParamList) {
                        if (StringUtil.isEmpty(pair)) {
                            continue;
                        }
                        String[] kv = pair.split("=");
                        if (kv.length == 2) {
                            result.putOpt(kv[0], kv[1]);
                        }
                    }
                } catch (Exception e) {
                    return new JsResult(JsResult.Status.UNKNOWN_ERROR, "");
                }
            }
        }
        // The object is sent as a string, so with no fetcher or empty fetched params the page gets
        // OK with "{}".
        return new JsResult(JsResult.Status.OK, result.toString());
    }

    /**
     * Wraps the message as {"error_msg": message}; a null message leaves the object empty, and the
     * plain empty-string body is used only if building the JSON throws.
     */
    private JsResult createErrorResult(JsResult.Status errorCode, String errorMessage) {
        try {
            JSONObject object = new JSONObject();
            object.put("error_msg", errorMessage);
            return new JsResult(errorCode, object);
        } catch (Exception e) {
            e.printStackTrace();
            return new JsResult(errorCode, "");
        }
    }

    @Override
    public boolean isSyncMethod(String method) {
        if ("biz.triggerSendBottomMarginUpdateEvent".equals(method)) {
            return true;
        }
        return false;
    }

    @Override
    public String execute(String method, JSONObject paramsGson, int i, String url, JsCallback jsCallback) {
        RunLog.i(TAG, "execute method = " + method);
        // Stays null for unmatched names and for the two phone-login calls, and then no reply is
        // sent from here.
        JsResult response = null;
        if ("biz.share".equals(method)) {
            response = handleShare(paramsGson);
        } else if ("base.copyToClipboard".equals(method)) {
            response = copyToClipboard(paramsGson);
        } else if ("account.getLoginMaskPhone".equals(method)) {
            response = getLoginMaskPhone(jsCallback, paramsGson);
        } else if ("account.getPhoneLoginToken".equals(method)) {
            response = getPhoneLoginToken(jsCallback, paramsGson);
        } else if ("noah.notifyPhoneCommit".equals(method)) {
            response = notifyPhoneCommit(paramsGson);
        } else if ("biz.isSupportUCLink".equals(method)) {
            // Answers with a fixed JSON body saying links are supported, without consulting any
            // provider.
            response = new JsResult(JsResult.Status.OK, "{\"result\":true}");
        } else if ("biz.ucparams".equals(method)) {
            response = getUcParams(paramsGson, url);
        } else if ("noah.subscribeApp".equals(method)) {
            response = handleSubscribe(paramsGson);
        } else if ("biz.triggerSendBottomMarginUpdateEvent".equals(method)) {
            response = new JsResult(JsResult.Status.OK, "");
        }
        if (response != null) {
            jsCallback.sendResult(response);
        }
        // The returned string is always empty; results reach the page only through jsCallback.
        return "";
    }

    @Override
    public boolean checkPermission(String s, String s1, String s2) {
        // Defers to the shared JsApiManager instead of deciding here.
        return JsApiManager.getInstance().checkPermission(s, s1, s2);
    }
}
