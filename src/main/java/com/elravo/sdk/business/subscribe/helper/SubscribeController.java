/*
 * Starts and resumes downloads of subscribed apps. Each download goes either to a host-supplied
 * ICustomDownloader or to FileDownloadUtil, which installs the APK automatically. Two pieces of
 * state link the calls: the task list set by checkDownloadTasks or setDownloadTaskList, which
 * processDownloadTasks walks later, and the callback set by setCallback, which receives the appId
 * of each task treated as finished. The constructor registers the instance for foreground changes,
 * so each return to the foreground runs checkDownloads again. The last install time, kept in
 * SharedPreferences, drives the one-day frequency check.
 */
package com.elravo.sdk.business.subscribe.helper;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.elravo.api.IAppStateHelper;
import com.elravo.api.IAppStateListener;
import com.elravo.api.ICustomDownloader;
import com.elravo.external.newsharedpreferences.SharedPreferencesUtils;
import com.elravo.logger.util.RunLog;
import com.elravo.sdk.business.config.server.ConfigStore;
import com.elravo.sdk.business.engine.AdSdkBase;
import com.elravo.sdk.business.subscribe.SubscribeManager;
import com.elravo.sdk.business.subscribe.model.SubscribeApp;
import com.elravo.sdk.business.subscribe.model.SubscribeTask;
import com.elravo.sdk.service.AdContextProvider;
import com.elravo.sdk.stats.wa.WaStatsHelper;
import com.elravo.sdk.util.AdnUtils;
import com.elravo.sdk.util.FileDownloadListener;
import com.elravo.sdk.util.FileDownloadUtil;
import com.elravo.sdk.util.NetUtil;

import java.io.File;
import java.util.List;

public class SubscribeController implements IAppStateListener{

    /**
     * Receives the appId when a task counts as done: either a custom downloader ran its completion
     * runnable, or an installed package matched the task.
     */
    public interface DownloadCallback {
        /**
         * 下载完成回调
         */
        void onDownloadFinished(long appId);
    }

    private static final String TAG = "SubscribeController";

    /**
     * Equals 86,400,000 ms. It sets the one-day install gap and also scales each task's checkDays.
     */
    private static final int ONE_DAY_MILLIS = 24 * 60 * 60 * 1000;
    private static final String INSTALL_PREFS_NAME = "noah_sdk_subscribe_install";
    private static final String INSTALL_LAST_TIME_KEY = "noah_sdk_subscribe_install_last_time";

    private final AdSdkBase engine;
    private DownloadCallback callback;
    /**
     * Pending download tasks. They stay null until checkDownloadTasks or setDownloadTaskList runs,
     * and every processDownloadTasks pass reads them.
     */
    private List<SubscribeTask> downloadTaskList;


    public SubscribeController(AdSdkBase engine) {
        this.engine = engine;

        // The helper comes from AdSdkBase.getInstance(), not from the passed engine. If the host
        // supplies no helper, foreground changes never trigger checkDownloads.
        IAppStateHelper appStateHelper = AdSdkBase.getInstance().getSdkConfig().getAppStateHelper();
        RunLog.d(TAG, "SubscribeController appStateHelper:" + appStateHelper);
        if(appStateHelper != null){
            RunLog.d(TAG, "registerAppStateListener");
            appStateHelper.registerAppStateListener(this);
        }
    }

    /**
     * 记录安装应用的时间
     */
    public void recordInstallTime() {
        // Stores the current time as the last install. While checking is on, this makes
        // isFrequencyEnable return false for the next 24 hours. apply() writes asynchronously.
        final SharedPreferences sharedPref = SharedPreferencesUtils.getSharedPreferences(engine.getAppContext(), INSTALL_PREFS_NAME);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putLong(INSTALL_LAST_TIME_KEY, System.currentTimeMillis());
        editor.apply();
    }

    /**
     * @return hc 开关是否开启
     */
    public boolean isHcSubscribeAppEnabled() {
        return AdSdkBase.getInstance().getSdkConfig().enableHcSubscribeApp();
    }

    /**
     * 是否在频控范围内
     */
    public boolean isFrequencyEnable() {
        ConfigStore configStore = AdContextProvider.getAdContext().getServerConfig();

        boolean isOk;
        // The server flag defaults to 1, so the check stays on unless the server sends 0.
        boolean enableCheckFrequency = configStore.getIntWithDefault("noah_enable_subscribe_check_frequency", 1) == 1;
        if (!enableCheckFrequency) {
            isOk = true;
            RunLog.d("Scrdlman", "noah_enable_subscribe_check_frequency = 0 is true");
        } else {
            // This is true only after more than a full day. With no stored time, the default -1
            // makes the gap exceed a day, so the first install passes. Example: a last install 23
            // h ago gives false; 25 h ago gives true.
            isOk = System.currentTimeMillis() - getLastInstallTime() > ONE_DAY_MILLIS;

            RunLog.d("Scrdlman", "isFrequencyEnable, now:" + System.currentTimeMillis() + " last:" + getLastInstallTime() + " isOk:" + isOk);
        }
        return isOk;
    }

    private long getLastInstallTime() {
        final SharedPreferences sharedPref = SharedPreferencesUtils.getSharedPreferences(engine.getAppContext(), INSTALL_PREFS_NAME);
        // The value -1 means no install has been recorded yet.
        return sharedPref.getLong(INSTALL_LAST_TIME_KEY, -1);
    }

    private String getDownloadDir() {
        // This is the files directory plus noah_ads, the same folder SubscribeStorage writes into.
        return engine.getAppContext().getFilesDir() + File.separator + "noah_ads";
    }

    /**
     * On mobile data, downloading waits for the host downloader's confirmation. With no WiFi and
     * no custom downloader, nothing starts and onComplete never runs.
     */
    public void startInstall(List<SubscribeApp> appList, List<SubscribeTask> taskList, Runnable onComplete) {
        String appNames = joinAppNames(appList);
        boolean isWifiConnected = NetUtil.isWifiConnected();

        // 弹出一个提示，询问用户是否可以以流量的形式开始下载
        if(!isWifiConnected){
            RunLog.d(TAG, "startInstall-notWifiConnected");
            ICustomDownloader customDownloader = AdSdkBase.getInstance().getSdkConfig().getCustomDownloader();
            if (customDownloader != null) {
                String s = "您已预约下载" + appNames + "，是否确认通过手机流量进行下载？";

                // The host downloader decides whether to run this runnable. The prompt names every
                // app, joined by commas.
                customDownloader.checkContinueDownload(engine.getAppContext(), new Runnable() {
                    @Override
                    public void run() {
                        // 用户确认使用流量后开始下载
                        startDownloadTasks(appNames, appList, taskList, onComplete);
                    }
                }, s);
            }
        } else {
            // 已连接 WiFi，可以直接下载
            startDownloadTasks(appNames, appList, taskList, onComplete);
        }
    }

    /**
     * Shows one toast for the whole batch, then starts one download per app. onComplete runs right
     * after the downloads are handed off, not when they finish.
     */
    private void startDownloadTasks(String appNames, List<SubscribeApp> appList, List<SubscribeTask> taskList, Runnable onComplete) {
        showPreorderToast(appNames);

        ICustomDownloader customDownloader = AdSdkBase.getInstance().getSdkConfig().getCustomDownloader();
        for (SubscribeApp app : appList) {
            if (customDownloader == null) {
                downloadApkDirect(app);
            } else {
                String fileName = "";
                String downloadDir = "";
                // Takes downloadDir and fileName from the task with the same appId. If several
                // tasks match, the last one wins; if none match, both stay empty strings.
                for (SubscribeTask task : taskList) {
                    if (task.appId == app.appId) {
                        downloadDir = task.downloadDir;
                        fileName = task.fileName;
                    }
                }

                // Passes 1 and no completion runnable. The resume calls instead pass 2 or 3 and
                // notify the callback.
                customDownloader.downloadApk(app.downloadUrl, app.appName, app.appId, downloadDir, fileName, 1, null);
                WaStatsHelper.reportAppSubscribeDownload(engine, app.downloadUrl, app.appId, downloadDir);
                RunLog.d("Scrdlman", "customDownloader:" + app.downloadUrl);
            }
        }

        if (onComplete != null) {
            onComplete.run();
        }
    }

    /**
     * Joins names with commas and no spaces: [A, B, C] gives "A,B,C", and an empty list gives an
     * empty string.
     */
    private static String joinAppNames(List<SubscribeApp> list) {
        StringBuilder appNames = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            appNames.append(list.get(i).appName);
            if (i != list.size() - 1) {
                appNames.append(",");
            }
        }
        return appNames.toString();
    }

    private void showPreorderToast(String appNames) {
        String toastText = "您预约的" + appNames + "游戏已上线，目前正在下载";
        Toast toast = Toast.makeText(engine.getAppContext(), toastText, Toast.LENGTH_LONG);
        View V = toast.getView();
        // Restyling happens only if the toast exposes a view with a background whose message view
        // is a TextView. Newer Android can return null from getView() for text toasts, and then
        // the plain toast is shown.
        if (V != null && V.getBackground() != null) {
            View view = V.findViewById(android.R.id.message);
            if (view instanceof TextView) {
                // SRC_IN tints the background shape dark grey while keeping its outline, and the
                // text turns white for contrast.
                V.getBackground().setColorFilter(
                        Color.parseColor("#383838"),
                        PorterDuff.Mode.SRC_IN
                );
                ((TextView) view).setTextColor(Color.WHITE);
            }
        }

        toast.show();
        RunLog.d("Scrdlman", toastText);
    }

    private void downloadApkDirect(final SubscribeApp app) {

        // The file is named after appName with no extension, inside the noah_ads folder.
        final String filePath = getDownloadDir() + File.separator + app.appName;
        FileDownloadUtil.downloadFile(app.downloadUrl, filePath, new FileDownloadListener() {

            @Override
            public void onDownloadResult(boolean success) {
                // A failed download does nothing. After a success, the APK is removed only if
                // installApk returns true; otherwise it stays on disk.
                if (success) {
                    File file = new File(filePath);
                    if (!file.exists()) {
                        return;
                    }

                    boolean canInstall = AdnUtils.installApk(engine.getAppContext(), filePath);
                    if (!canInstall) {
                        return;
                    }

                    file.delete();
                }
            }
        });
    }

    /**
     * 检查本地未完成的预约任务
     */
    public void checkDownloadTasks(List<SubscribeTask> downloadTaskList) {
        // The list is stored first, even if it is null or empty, so later foreground checks work
        // on this same list.
        this.downloadTaskList = downloadTaskList;

        boolean isCheckDownload = (downloadTaskList != null && !downloadTaskList.isEmpty());
        if (isCheckDownload) {
            Log.i(TAG, "checkDownloadTaskList:" + isCheckDownload);
            ICustomDownloader customDownloader = AdSdkBase.getInstance().getSdkConfig().getCustomDownloader();
            if (customDownloader == null) {
                return;
            }
            if (customDownloader != null) {
                for (final SubscribeTask task : downloadTaskList) {
                    // Passes 2 plus a runnable that reports the task's appId to whatever callback
                    // is set at completion time. If no callback is set, the completion is dropped.
                    customDownloader.downloadApk(task.downloadUrl, task.appName, task.appId, task.downloadDir, task.fileName, 2, new Runnable() {
                        @Override
                        public void run() {
                            if(task != null && callback != null){
                                callback.onDownloadFinished(task.appId);
                            }
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onForegroundStateChanged(boolean b) {
        RunLog.i(TAG, "onForegroundStateChanged, isForeground: " + b);
        if(!b){
            return;
        }
        // Only the move to the foreground matters here. Passing null and false sends every task
        // down the time-window branch of processDownloadTasks.
        checkDownloads(null, false);
    }

    /**
     * Returns false on every path; the work happens as a side effect in processDownloadTasks. When
     * b is true, a task whose packageName equals s is reported as done instead of downloaded.
     */
    public boolean checkDownloads(String s, boolean b) {
        if(!isSwitchOn()){
            return false;
        }

        processDownloadTasks(s, b);

        return false;
    }

    private boolean isSwitchOn() {
        try {
            ConfigStore configStore = AdContextProvider.getAdContext().getServerConfig();
            String key = "subscribe_download_status";
            // The server switch defaults to 1 (on). Any exception while reading the config turns
            // the feature off.
            int value = configStore.getIntWithDefault(key, 1);

            return (value == 1);
        }catch (Exception e){
            RunLog.i(TAG, "isSwitchOn error:" + e.getMessage());
            return false;
        }
    }

    private void processDownloadTasks(String s, boolean b) {
        if (downloadTaskList == null || downloadTaskList.isEmpty()) {
            RunLog.i(TAG," mSubscribeDownloadTaskList is null");
            return;
        }

        ICustomDownloader customDownloader = AdSdkBase.getInstance().getSdkConfig().getCustomDownloader();
        if (customDownloader == null) {
            return;
        }
        // Each non-null task takes one of two branches. If b is true but s does not match, the
        // task falls into the resume branch, as in the foreground case.
        for (final SubscribeTask task : downloadTaskList) {
            if (task != null) {
                if (b && TextUtils.equals(s, task.packageName)) {
                    RunLog.i(TAG, "uploadStatus, packageName:" + s + " appName:" + task.appName);
                    // Reports status 2 with the task's fileName, then tells the callback the task
                    // is done. No download starts for this task.
                    SubscribeManager.INSTANCE.onAppStatusUpload(SubscribeManager.buildStatusObject(2, task.fileName));

                    if(callback != null){
                        callback.onDownloadFinished(task.appId);
                    }

                }else {
                    long now = System.currentTimeMillis();
                    // A task resumes only within checkDays days of its lastCheckTime. Example:
                    // with checkDays 3 and lastCheckTime 4 days ago, 4 days > 3 days, so the task
                    // is skipped; at 2 days ago it downloads again.
                    if ((now - task.lastCheckTime) > (task.checkDays * ONE_DAY_MILLIS)) {
                        RunLog.i(TAG, "onForegroundStateChanged, no in check time" + task.checkDays);
                        continue;
                    }
                    // Passes 3 and the same completion callback that checkDownloadTasks uses.
                    customDownloader.downloadApk(task.downloadUrl, task.appName, task.appId, task.downloadDir, task.fileName, 3, new Runnable() {
                        @Override
                        public void run() {
                            if(task != null && callback != null){
                                callback.onDownloadFinished(task.appId);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Replaces the list without starting any downloads, unlike checkDownloadTasks.
     */
    public void setDownloadTaskList(List<SubscribeTask> downloadTaskList) {
        this.downloadTaskList = downloadTaskList;
    }

    public void setCallback(DownloadCallback callback) {
        this.callback = callback;
    }
}
