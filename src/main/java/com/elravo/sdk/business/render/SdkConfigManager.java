/*
 * Single shared entry that template rendering uses for layout inflation, for per-slot string
 * config from the SDK's server config, and for opening web content through an ACTION_VIEW intent.
 * It holds no mutable state.
 */
package com.elravo.sdk.business.render;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;

import com.elravo.logger.util.RunLog;
import com.elravo.sdk.business.engine.AdSdkBase;
import com.elravo.sdk.business.config.server.ConfigStore;

import java.nio.charset.Charset;

/**
 * 模板渲染读取 SDK 配置、加载布局和打开网页的入口
 */
public class SdkConfigManager {

    private static final String TAG = "SdkConfigManager";
    private static final SdkConfigManager INSTANCE = new SdkConfigManager();

    public static SdkConfigManager getInstance() {
        return INSTANCE;
    }

    public LayoutInflater openLayoutInflater(Context context) {
        return LayoutInflater.from(context);
    }

    public String getSdkConfigFromBridge(String slotKey, String key, String defValue) {
        AdSdkBase sdk = AdSdkBase.getInstance();
        // With no SDK instance or no server config, the default is returned, so callers get
        // defValue before the SDK is ready.
        ConfigStore config = sdk != null ? sdk.getServerConfig() : null;
        if (config == null) {
            return defValue;
        }
        return config.getSlotStringConfig(slotKey, key, defValue);
    }

    /**
     * 打开网页：有 url 时打开 url，否则展示传入的 html 内容
     */
    public void openWebPage(Context context, String title, String url, String data) {
        Uri uri;
        // url takes precedence over data; when both are empty, nothing is opened.
        if (!TextUtils.isEmpty(url)) {
            uri = Uri.parse(url);
        } else if (!TextUtils.isEmpty(data)) {
            // The html is UTF-8 encoded and then base64 encoded with NO_WRAP, so the data URI
            // contains no line breaks.
            String encoded = Base64.encodeToString(data.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
            uri = Uri.parse("data:text/html;charset=utf-8;base64," + encoded);
        } else {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.putExtra(Intent.EXTRA_TITLE, title);
        // NEW_TASK lets the activity start from a context that is not an Activity, such as the
        // application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            RunLog.e(TAG, "open web page error", e);
        }
    }
}
