/*
 * A set of public fields for one plugin download. onStatDownload reports its outcome as a boolean,
 * an error code and a message.
 */
package com.elravo.api;

import android.app.Application;

import com.elravo.api.delegate.IHttpConnector;
import com.elravo.sdk.common.net.request.HttpRequest;

/**
 * A plugin for the shell to download and install.
 */
public class DownloadPluginRequest {
    public Application context;
    public String pluginName;
    public String downloadUrl;
    public String pluginMd5;
    public String cleanPaths;
    public boolean needUpdateConfig;
    public HttpRequest delegateRequest;
    public IHttpConnector delegateConnect;
    public ISdkCallBack sdkCallBack;

    public interface ISdkCallBack {
        void onStatDownload(boolean result, int errorCode, String errorMsg);
    }
}
