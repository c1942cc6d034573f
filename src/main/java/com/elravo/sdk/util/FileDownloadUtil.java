/*
 * Downloads a URL to a file as a task handed to ThreadUtil and reports the outcome through a
 * FileDownloadListener. The bytes go to a .tmp sibling first and are renamed onto the target only
 * after the whole body is read, so the target path never holds a partial download.
 */
package com.elravo.sdk.util;

import com.elravo.baseutil.ThreadUtil;
import com.elravo.logger.util.RunLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 在后台线程下载文件到指定路径，结果回调给监听者
 */
public class FileDownloadUtil {

    private static final String TAG = "FileDownloadUtil";

    /**
     * Returns at once. The listener may be null; it is called on the thread that runs the task,
     * with false for a non-200 reply, any exception or a failed rename.
     */
    public static void downloadFile(final String url, final String filePath, final FileDownloadListener listener) {
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                boolean success = download(url, filePath);
                if (listener != null) {
                    listener.onDownloadResult(success);
                }
            }
        });
    }

    private static boolean download(String url, String filePath) {
        File file = new File(filePath);
        File tmp = new File(filePath + ".tmp");
        HttpURLConnection connection = null;
        try {
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            // Any status but 200 counts as failure, and this happens before any temp file is
            // created.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                RunLog.e(TAG, "download failed, code: " + connection.getResponseCode() + " url: " + url);
                return false;
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            }
            return tmp.renameTo(file);
        } catch (Exception e) {
            RunLog.e(TAG, "download error, url: " + url, e);
            // Removes the partial temp file, so a failed download leaves only what was at filePath
            // before.
            tmp.delete();
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
