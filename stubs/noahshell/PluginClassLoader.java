// Stand-in for the Noah SDK's shell (the host's remote class loader, ISdkClassLoader) when it supports plugins:
// classes come from the app's class loader; a plugin download fetches the request's URL, checks the file's MD5
// against the request's and keeps the plugin under files/noah_plugins/<plugin name>, telling the SDK's callback
// the result (error codes: 1 download failed, 2 MD5 mismatch).
package noahshell;

import android.app.Application;
import android.content.Context;

import com.elravo.api.DownloadPluginRequest;
import com.elravo.api.SdkLoadPluginInput;
import com.elravo.remote.ISdkClassLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PluginClassLoader implements ISdkClassLoader {
    // The plugin names asked for download, in order.
    public final List<String> downloads = new CopyOnWriteArrayList<String>();

    @Override
    public Class<?> loadClass(String className) {
        try {
            return Class.forName(className, true, PluginClassLoader.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    @Override
    public void loadPlugin(SdkLoadPluginInput input) {
        if (input.pluginLoadNotify != null) {
            input.pluginLoadNotify.onLoadFinish(pluginFile(input.pluginName).isFile());
        }
    }

    @Override
    public boolean loadDependBySdk(SdkLoadPluginInput input) {
        return false;
    }

    @Override
    public void downloadInstallPlugin(Application application, DownloadPluginRequest request) {
        downloads.add(request.pluginName);
        byte[] body;
        try {
            body = fetch(request.downloadUrl);
        } catch (IOException e) {
            request.sdkCallBack.onStatDownload(false, 1, e.toString());
            return;
        }
        if (!md5(body).equalsIgnoreCase(request.pluginMd5)) {
            request.sdkCallBack.onStatDownload(false, 2, "md5 mismatch");
            return;
        }
        File file = pluginFile(request.pluginName);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(body);
        } catch (IOException e) {
            request.sdkCallBack.onStatDownload(false, 1, e.toString());
            return;
        }
        request.sdkCallBack.onStatDownload(true, 0, "");
    }

    @Override
    public void onClose(Context context, boolean close) {
    }

    @Override
    public boolean supportDynamic() {
        return true;
    }

    public File pluginFile(String pluginName) {
        return new File(com.elravo.sdk.business.engine.AdSdkBase.getApplicationContext().getFilesDir(),
                "noah_plugins/" + pluginName);
    }

    private static byte[] fetch(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("http " + connection.getResponseCode());
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) > 0) {
                    out.write(buffer, 0, count);
                }
            }
            return out.toByteArray();
        } finally {
            connection.disconnect();
        }
    }

    public static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
