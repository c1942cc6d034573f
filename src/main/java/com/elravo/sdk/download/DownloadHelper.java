/*
 * Tells whether an app's APK is downloaded or still pending, matching the app against stored
 * download tasks by package name or download URL. A task counts as downloaded when both its dir
 * and file name are set and they name an existing file. The completion check also scans the
 * noah_ads folder under the app's files dir, parsing each APK there and matching its package name.
 * isApkDownloaded and hasDownloadTask can both be true at once, because different tasks for the
 * same app are judged separately.
 */
package com.elravo.sdk.download;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.elravo.baseutil.StringUtil;
import com.elravo.sdk.business.engine.AdSdkBase;
import com.elravo.sdk.business.subscribe.helper.SubscribeStorage;
import com.elravo.sdk.business.subscribe.model.SubscribeTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 广告 APK 的下载状态：SDK 下载的 APK 存在 noah_ads 目录下，待完成的下载任务记录在预约下载的存储中。
 * 应用以包名或下载地址指明。
 */
public class DownloadHelper {

    /**
     * 应用的 APK 是否已下载完成
     */
    public static boolean isApkDownloaded(Context context, String app) {
        if (context == null || StringUtil.isEmpty(app)) {
            return false;
        }
        // Stored tasks are checked first, and one finished task file settles the answer without
        // parsing any APK.
        for (SubscribeTask task : findTasks(app)) {
            if (isTaskFileDownloaded(task)) {
                return true;
            }
        }
        // listFiles returns null when the folder is missing or unreadable, which is treated as not
        // downloaded.
        File[] files = new File(context.getFilesDir(), "noah_ads").listFiles();
        if (files == null) {
            return false;
        }
        for (File file : files) {
            // Directories and files ending in .tmp are skipped; every other file is parsed as an
            // archive and matched on its package name only, never on a URL.
            if (!file.isFile() || file.getName().endsWith(".tmp")) {
                continue;
            }
            PackageInfo info = context.getPackageManager().getPackageArchiveInfo(file.getAbsolutePath(), 0);
            if (info != null && app.equals(info.packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 应用是否有尚未下载完成的下载任务
     */
    public static boolean hasDownloadTask(String app) {
        if (StringUtil.isEmpty(app)) {
            return false;
        }
        for (SubscribeTask task : findTasks(app)) {
            // Any matching task whose file is not on disk yet counts as pending, even if another
            // task for the same app has finished.
            if (!isTaskFileDownloaded(task)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isTaskFileDownloaded(SubscribeTask task) {
        return StringUtil.isNotEmpty(task.downloadDir) && StringUtil.isNotEmpty(task.fileName)
                && new File(task.downloadDir, task.fileName).isFile();
    }

    private static List<SubscribeTask> findTasks(String app) {
        List<SubscribeTask> result = new ArrayList<>();
        AdSdkBase sdk = AdSdkBase.getInstance();
        // Without an SDK instance or its app context there are no tasks to read, so callers get an
        // empty list and fall back to their other checks.
        if (sdk == null || sdk.getAppContext() == null) {
            return result;
        }
        List<SubscribeTask> tasks = new SubscribeStorage(sdk).getDownloadTasks();
        if (tasks == null) {
            return result;
        }
        for (SubscribeTask task : tasks) {
            // The same string is compared against both the package name and the URL, so either
            // form finds the task.
            if (app.equals(task.packageName) || app.equals(task.downloadUrl)) {
                result.add(task);
            }
        }
        return result;
    }
}
