/*
 * Builds and starts the intent that opens BrowserActivity for an ad landing page, using either
 * startActivity or startActivityForResult. openBrowser copies the page title and URL, ad metadata
 * from AdData and slot identifiers from HCAdSlot into extras. It then creates a new
 * BrowserActivityImp and registers it in SdkActivityImpManager under a key that also travels in
 * the "data" extra, which is how the opened page is paired with its implementation. Video ads also
 * pass their video view to BrowserActivityImp through a static weak reference. startBrowserPage is
 * a reduced variant that sets only the title, the URL and the registered implementation.
 */
package com.elravo.adn.huichuan.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.elravo.adn.huichuan.api.HCAdSlot;
import com.elravo.adn.huichuan.data.AdData;
import com.elravo.adn.huichuan.webview.BrowserActivity;
import com.elravo.adn.huichuan.webview.BrowserActivityImp;
import com.elravo.api.SdkActivityImpManager;
import com.elravo.baseutil.StringUtil;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * <p>
 * 处理外链跳转页面功能的工具类
 * <p>
 */
public class BrowserLauncher {

    /**
     * Returns the extra stored under key, or defaultValue when the intent is null or holds no
     * string for that key; an empty string is returned as it is, not replaced.
     */
    private static String getStringExtra(Intent intent, String key, String defaultValue) {
        String value = null;
        if (intent != null) {
            value = intent.getStringExtra(key);
        }
        return value != null ? value : defaultValue;
    }

    /**
     * @param context       请求广告的上下文
     * @param adData        广告返回数据
     * @param requestInfo   请求信息
     * @param requestCode   使用activity.startActivityForResult跳转的标识
     *                      <li>requestCode < 0表示使用context.startActivity方式跳转</li>
     *                      <li>requestCode >=0标识使用context.activity.startActivityForResult方式跳转</li>
     */
    public static void openBrowser(Context context, AdData adData, HCAdSlot requestInfo, int requestCode, String title, String url, String forbidPageDl, Map<String,String> exposeMap) {
        Intent intent = new Intent(context, BrowserActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        // The ad extras in this block, up to app_scene_name, are put only when both adData and its
        // content are non-null.
        if (adData != null && adData.adContent != null) {
            String adAppName;
            // An empty or missing app name falls back to adContent.source.
            if (StringUtil.isEmpty(adData.adContent.appName)) {
                adAppName = adData.adContent.source;
            } else {
                adAppName = adData.adContent.appName;
            }

            intent.putExtra("ad_app_name", adAppName);
            intent.putExtra("ad_app_logo", adData.adContent.appLogo);
            intent.putExtra("ad_app_pkg", adData.adContent.packageName);

            // Without a slot, pid and pub are still put, as empty strings, so the keys are always
            // present in this branch.
            intent.putExtra("ad_pid", requestInfo == null ? "" : requestInfo.getSlotId());
            intent.putExtra("pub", requestInfo == null ? "" : requestInfo.getSlotKey());

            // adn_id defaults to 1 when the slot or its AdnInfo is null.
            int adnInfoId = (requestInfo == null || requestInfo.getAdnInfo() == null) ? 1 : requestInfo.getAdnInfo().getAdnId();
            intent.putExtra("adn_id", adnInfoId);
            intent.putExtra("cid", adData.adId);
            intent.putExtra("sid", adData.adContent.searchId);
            intent.putExtra("account_id", adData.adContent.accountId);
            intent.putExtra("ad_source_type", String.valueOf(adData.adSourceType));
            intent.putExtra("ad_dsp_id", adData.getAdDspId());
            intent.putExtra("other_source_ad_id", adData.getOtherSrcAdId());
            intent.putExtra("app_scene_name", requestInfo != null ? requestInfo.getSceneName() : "");
        }

        // 微信开放平台小程序原始id
        if (requestInfo != null && !TextUtils.isEmpty(requestInfo.getTargetUrl())) {
            intent.putExtra("wx_app_id", requestInfo.getTargetUrl());
        }

        BrowserActivityImp imp = new BrowserActivityImp();
        // The key is the implementation's hash code as text; the same string goes into the intent
        // and into the manager, so the browser page can find this instance.
        String key = String.valueOf(imp.hashCode());
        intent.putExtra("data", key);
        SdkActivityImpManager.register(key, imp);

        // 如果非activity下，则必需加FLAG_ACTIVITY_NEW_TASK。
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // exposeMap must be non-null or entrySet throws; its entries are written after the fixed
        // extras, so a clashing key such as "url" replaces the value set above.
        for (Map.Entry<String,String> entry : exposeMap.entrySet()) {
            intent.putExtra(entry.getKey(),entry.getValue());
        }
        // Only the exact string "1" turns the flag on; null, empty or any other value gives false.
        // The extra is always a boolean and overrides any forbid_page_dl entry that came from
        // exposeMap.
        if(forbidPageDl!=null&&forbidPageDl.equals("1")){
            intent.putExtra("forbid_page_dl",true);
        }else{
            intent.putExtra("forbid_page_dl",false);
        }
        // 视频广告且广告返回数据中有videoView，WebView中展示这部分
        if (isVideoStyle(adData)) {
            // The field is static and shared by every launch, so the latest video ad replaces any
            // earlier reference; the weak reference does not keep the view from being
            // garbage-collected.
            BrowserActivityImp.mVideoViewRef = new WeakReference<>(adData.videoView);
        }
        // A negative requestCode uses startActivity. Zero or above uses startActivityForResult,
        // which needs an Activity context; with any other context nothing is started, although the
        // implementation has already been registered.
        if (requestCode < 0) {
            context.startActivity(intent);
        } else {
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, requestCode);
            }
        }

    }

    /**
     * 是否是视频样式广告
     *
     * @param data
     * @return
     */
    private static boolean isVideoStyle(AdData data) {
        // A video view is required first, and then the style must be one of the four listed
        // values.
        if (data == null || data.videoView == null) {
            return false;
        }

        String style = data.style;
        return "73".equals(style)
                || "24".equals(style)
                || "74".equals(style)
                || "25".equals(style);
    }

    public static void startBrowserPage(Context context, String title, String url) {
        // Acts only for an Activity context; with any other context the call does nothing, and
        // this path never adds FLAG_ACTIVITY_NEW_TASK.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            Intent intent = new Intent();
            intent.putExtra("title", title);
            intent.putExtra("url", url);
            intent.setClass(activity, BrowserActivity.class);
            BrowserActivityImp imp = new BrowserActivityImp();
            String key = String.valueOf(imp.hashCode());
            intent.putExtra("data", key);
            SdkActivityImpManager.register(key, imp);
            activity.startActivity(intent);
        }
    }
}
