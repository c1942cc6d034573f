package com.elravo.remote;

import android.app.Application;
import android.content.Context;

import com.elravo.api.DownloadPluginRequest;
import com.elravo.api.SdkLoadPluginInput;

/**
 * The class loader of the SDK's shell: loads the ADN and service classes, and the plugins that hold them.
 */
public interface ISdkClassLoader {

    /**
     * @return the class, or null when neither the app nor a loaded plugin has it
     */
    Class<?> loadClass(String className);

    /**
     * The result is reported through the input's callback, not returned.
     */
    void loadPlugin(SdkLoadPluginInput input);

    /**
     * Loads what an ADN depends on; true when the loader has taken the job (and will call input.adnDependNotify).
     */
    boolean loadDependBySdk(SdkLoadPluginInput input);

    void downloadInstallPlugin(Application application, DownloadPluginRequest request);

    void onClose(Context context, boolean close);

    boolean supportDynamic();

    interface ILoadPluginCallBack {
        void onLoadFinish(boolean success);
    }
}
