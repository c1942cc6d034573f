/*
 * Fetches a template over HTTP on the shared work executor and caches it in a templates folder
 * under the app's cache directory, with the file named by the URL's hash. load checks for a cached
 * file and calls download only when none exists. download streams into a side file and then
 * renames it into place. The callback runs on the worker thread: it gets true and the local
 * absolute path on success, or false and the original URL on failure.
 */
package com.ixtavio.mobad.template;

import android.content.Context;

import com.ixtavio.cmn.an.log.LogTool;
import com.ixtavio.mob.template.dynamic.engine.executor.ExecutorProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

// Downloads a template once into the cache directory and hands back the local file's path
public class TemplateLoader {
    private static final String TAG = "TemplateLoader";
    private static final int TIMEOUT_MS = 10000;

    public interface Callback {
        void onResult(boolean success, String url);
    }

    private final File dir;

    public TemplateLoader(Context context) {
        dir = new File(context.getCacheDir(), "templates");
    }

    public void load(final String url, final Callback callback) {
        ExecutorProvider.getWorkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // The name is the URL's hashCode in hex plus .json, so repeated loads of one URL
                // look at the same file; a hash of 255, for example, gives ff.json.
                File file = new File(dir, Integer.toHexString(url.hashCode()) + ".json");
                if (!file.exists()) {
                    try {
                        download(url, file);
                    } catch (IOException | RuntimeException e) {
                        // RuntimeException is caught as well, so unchecked failures from the
                        // connection still reach the callback as false instead of escaping the
                        // task.
                        LogTool.warn(TAG, "template download failed: " + url, e);
                        callback.onResult(false, url);
                        return;
                    }
                }
                callback.onResult(true, file.getAbsolutePath());
            }
        });
    }

    private void download(String url, File file) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        try {
            // Any status other than 200 counts as a failure, other 2xx codes included.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            // Bytes go to a .part file and are renamed only after the stream ends, so a
            // half-written download never sits under the final name that load's exists check would
            // accept as cached.
            File part = new File(dir, file.getName() + ".part");
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
            if (!part.renameTo(file)) {
                throw new IOException("cannot write " + file);
            }
        } finally {
            // Runs on every path, including the non-200, directory and rename failures thrown
            // above.
            connection.disconnect();
        }
    }
}
