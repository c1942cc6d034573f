/*
 * Downloads and installs dynamic plugins in the background, gated by server config, network state
 * and a minimum interval stored in SharedPreferences. scheduleDownload waits 10 seconds and calls
 * runDownload, which runs downloadPlugins on a worker thread; downloadPlugins is synchronized, so
 * overlapping runs take turns. Once its checks pass, it merges plugin entries listed for this app
 * id in the remote config with entries from a bundled asset file. It builds one
 * DownloadPluginRequest per allowed plugin, hands each to the SDK loader and then records the run
 * time.
 */
package com.elravo.sdk.service;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.elravo.api.DownloadPluginRequest;
import com.elravo.baseutil.LogUtil;
import com.elravo.baseutil.StringUtil;
import com.elravo.baseutil.ThreadUtil;
import com.elravo.external.newsharedpreferences.SharedPreferencesUtils;
import com.elravo.sdk.business.engine.AdSdkBase;
import com.elravo.sdk.common.net.request.HttpRequest;
import com.elravo.sdk.stats.wa.WaStatsHelper;
import com.elravo.sdk.util.DeviceIdUtil;
import com.elravo.sdk.util.NetUtil;
import com.elravo.sdk.util.StreamUtils;

import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 插件下载与更新
 */
public class PluginDownloader {
    private static final String SP_DWONLOADER_NAME = "noah_sdk_plugin_downloader"; 
    private static final String lastDownloadTimeKey = "noah_sdk_plugin_download_last_time"; 
    private static final String TAG = "sdk-dynamic-download";

    private PluginDownloader() {
    }

    /**
     * The holder idiom creates the singleton when the holder class is first initialised, which
     * getInstance triggers; class initialisation makes this happen once across threads.
     */
    static class InstanceHolder {
        static PluginDownloader instance;

        static {
            instance = new PluginDownloader();
        }
    }

    public static PluginDownloader getInstance() {
        return InstanceHolder.instance;
    }

    private synchronized void downloadPlugins() {
        if (!AdSdkBase.getUseLoader().supportDynamic()) {
            LogUtil.log("Noah-Plugin", 
                    "downloader find no support dynamic");
            return;
        }


        boolean isDy_close = AdContextProvider.getAdContext().getServerConfig().getIntConfig("plugin_open", 1) == 0; 
        // The loader is told the open or closed state before the check, so it learns of a close
        // even though this run then stops.
        AdSdkBase.getUseLoader().onClose(AdContextProvider.getApplicationContext(), isDy_close);
        if (isDy_close) {
            LogUtil.log("Noah-Plugin", 
                    "downloader find dynamic close");
            return;
        }

        int dySupporNetVal = AdContextProvider.getAdContext().getServerConfig().getIntConfig("plugin_download_net", 1); 
        boolean isSupport4G = false;
        // A value of 1 allows any connected network, and any other value requires Wi-Fi.
        if (dySupporNetVal == 1) {
            isSupport4G = NetUtil.isNetworkConnected();
        } else {
            isSupport4G = NetUtil.isWifi(); 
        }

        if (!isSupport4G) {
            LogUtil.log("Noah-Plugin", 
                    "downloader find no support net config");
            return;
        }


        int dyLastUpdateMin = AdContextProvider.getAdContext().getServerConfig().getIntConfig("plugin_download_val", 3); 
        Application application = AdSdkBase.getApplication();
        long lastUpdateTime = getLastDownloadTime(application);
        // Example: the default 3 minutes gives a window of 180000 ms, so a run two minutes after
        // the last recorded one stops here. The -1 default for the stored time lets the first run
        // through.
        if (System.currentTimeMillis() - lastUpdateTime <= (long) dyLastUpdateMin * 60l * 1000l) {
            LogUtil.log("Noah-Plugin", 
                    "downloader find no support time interval");
            return;
        }


        JSONArray pluginInfos = new JSONArray();
        String remoteConfigJson = AdContextProvider.getAdContext().getServerConfig().getStringConfig("plugin_remote_mda", ""); 

        try {
            JSONObject root = new JSONObject(remoteConfigJson);
            // Only plugins listed under this app's id are taken from the remote config;
            // unparseable remote JSON is printed and skipped, leaving the bundled list on its own.
            final JSONArray pluginArrayByAppId = root.optJSONArray(DeviceIdUtil.getAppId()); 

            if (pluginArrayByAppId != null) {
                for (int i = 0; i < pluginArrayByAppId.length(); i++) {
                    JSONObject pluginInfoJo = pluginArrayByAppId.optJSONObject(i);
                    // Remote entries are tagged isUpdate=1, which later sets needUpdateConfig;
                    // bundled entries lack the tag and so get false.
                    pluginInfoJo.put("isUpdate", 1); 

                    pluginInfos.put(pluginInfoJo);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String localConfigJson = ""; 
        try {
            InputStream inputStream = StreamUtils.createInputStreamFromAssets(application, "noah-plugin/noah-splits-config"); 
            localConfigJson = StreamUtils.readInputStreamContent(inputStream);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (StringUtil.isNotEmpty(localConfigJson)) {
            JSONArray localConfigJs = new JSONArray();
            try {
                localConfigJs = new JSONArray(localConfigJson);
                for (int i = 0; i < localConfigJs.length(); i++) {
                    // Bundled entries are appended after the remote ones, so a plugin listed in
                    // both produces two requests, the remote one first.
                    pluginInfos.put(localConfigJs.optJSONObject(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        // Returning here skips saveLastDownloadTime, so a run with no entries does not start the
        // interval.
        if (pluginInfos.length() <= 0) {
            LogUtil.log("Noah-Plugin", 
                    "downloader find parse download config error");
            return;
        }
        for (int i = 0; i < pluginInfos.length(); i++) {
            JSONObject pluginInfo = pluginInfos.optJSONObject(i);
            if (pluginInfo == null) {
                continue;
            }

            final String pluginName = pluginInfo.optString("plugin_name"); 
            // Null entries and names that are empty or forbidden are skipped without ending the
            // loop.
            if (!isPluginDownloadAllowed(pluginName)) {
                continue;
            }

            final String url = pluginInfo.optString("url"); 
            final String md5 = pluginInfo.optString("md5"); 
            DownloadPluginRequest pluginRequesrt = new DownloadPluginRequest();
            pluginRequesrt.context = application;
            pluginRequesrt.downloadUrl = url;
            pluginRequesrt.pluginMd5 = md5;
            pluginRequesrt.pluginName = pluginName;
            pluginRequesrt.cleanPaths = pluginInfo.optString("clean_paths"); 
            pluginRequesrt.needUpdateConfig = (pluginInfo.optInt("isUpdate", -1) == 1); 

            int deleDownload = AdContextProvider.getAdContext().getServerConfig().getIntConfig("plugin_download_delegate", 0); 
            // Either the server flag or the SDK config can route the download through the host's
            // HTTP connector, using a GET request with 30-second connect and read timeouts.
            if (deleDownload == 1 || AdSdkBase.getInstance().getSdkConfig().useDelegateDownLoadPlugin()) {

                HttpRequest.HttpRequestBuilder builder = HttpRequest.builder();
                builder.get();
                builder.url(url);
                builder.connectTimeout(30000L); 
                builder.readTimeout(30000L); 
                pluginRequesrt.delegateRequest = builder.build();
                pluginRequesrt.delegateConnect = AdSdkBase.getInstance().getSdkConfig().getHttpConnector();
            }

            pluginRequesrt.sdkCallBack = new DownloadPluginRequest.ISdkCallBack() { 
                @Override
                public void onStatDownload(boolean result, int errorCode, String errorMsg) {
                    // The callback sends every outcome, success or failure, to stats together with
                    // the plugin name and md5.
                    WaStatsHelper.reportPluginError(pluginName, errorCode, errorMsg, md5);
                    LogUtil.log("Noah-Plugin", 
                            "downloader finish download and install plugin: " + pluginName + (result ? " success" : " error: " + errorMsg));
                }
            };
            LogUtil.log("Noah-Plugin",
                    "downloader start download and install plugin: " + pluginName); 
            AdSdkBase.getUseLoader().downloadInstallPlugin(application, pluginRequesrt);
        }
        // The time is recorded after all requests have been handed over, whatever their outcome
        // and even if every entry was skipped.
        saveLastDownloadTime(application);
    }


    private boolean isPluginDownloadAllowed(String pluginName) {
        if (StringUtil.isEmpty(pluginName)) {
            return false;
        }
        String forbidenPlugins = AdSdkBase.getInstance().getSdkConfig().getForbidenDownloadPluginNames();
        if (StringUtil.isNotEmpty(pluginName)) {
            List<String> forbidenList = Arrays.asList(StringUtil.split(forbidenPlugins, ",")); 
            // An empty forbidden list allows every named plugin; otherwise the name must not equal
            // any entry.
            if (!forbidenList.isEmpty()) {
                return !forbidenList.contains(pluginName);
            }
        }
        return true;
    }

    public void scheduleDownload() {
        ThreadUtil.postDelayed(3, new Runnable() {
            @Override
            public void run() {
            	runDownload();
            }
        }, 10000L);
    }

    public void runDownload() {
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                downloadPlugins();
            }
        });
    }

    private void saveLastDownloadTime(Context context) {
        SharedPreferences sp = SharedPreferencesUtils.getSharedPreferences(context, SP_DWONLOADER_NAME);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(lastDownloadTimeKey, System.currentTimeMillis());
        editor.apply();
    }

    private long getLastDownloadTime(Context context) {
        SharedPreferences sp = SharedPreferencesUtils.getSharedPreferences(context, SP_DWONLOADER_NAME);
        // -1 marks that no download time has been recorded.
        return sp.getLong(lastDownloadTimeKey, -1);
    }
}
