package com.elravo.remote;

import android.app.Application;
import android.content.Context;

import com.elravo.api.DownloadPluginRequest;
import com.elravo.api.SdkLoadPluginInput;

/**
 * The shell's class loader when the SDK is built into the app: every class comes from the app's own class loader
 * and there are no plugins to load, download or close.
 */
public class LocalSdkClassLoader implements ISdkClassLoader {

    @Override
    public Class<?> loadClass(String className) {
        if (className == null || className.isEmpty()) {
            return null;
        }
        try {
            // The class is initialized here, so its static initializers run. Errors other than
            // ClassNotFoundException, such as ExceptionInInitializerError, pass through.
            return Class.forName(className, true, LocalSdkClassLoader.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /** The app holds everything there is: a plugin load ends at once, without a plugin. */
    @Override
    public void loadPlugin(SdkLoadPluginInput input) {
        if (input.pluginLoadNotify != null) {
            // Reported with false, before loadPlugin returns. The input itself must not be null;
            // only the callback may be.
            input.pluginLoadNotify.onLoadFinish(false);
        }
    }

    /** What an ADN depends on is in the app already: the SDK goes on by itself. */
    @Override
    public boolean loadDependBySdk(SdkLoadPluginInput input) {
        // Nothing is pending, so the SDK must not wait for adnDependNotify.
        return false;
    }

    @Override
    public void downloadInstallPlugin(Application application, DownloadPluginRequest request) {
        if (request.sdkCallBack != null) {
            // Reported at once with code -1, and nothing is downloaded.
            request.sdkCallBack.onStatDownload(false, -1, "plugins are not supported");
        }
    }

    @Override
    public void onClose(Context context, boolean close) {
    }

    @Override
    public boolean supportDynamic() {
        return false;
    }
}
