/*
 * Uploads one saved stats file to a log server. Subclasses build the HTTP request, judge the
 * response and supply a log tag. upload() wraps the file's path in a one-element list for
 * buildRequest, runs the request through a new HttpRequestClient, and reports success only when
 * the subclass accepts the response.
 */
package com.elravo.sdk.stats.common;

import com.elravo.logger.util.RunLog;
import com.elravo.sdk.business.engine.AdSdkBase;
import com.elravo.sdk.common.net.request.HttpRequest;
import com.elravo.sdk.common.net.request.HttpRequestClient;
import com.elravo.sdk.common.net.request.HttpResponse;
import com.elravo.sdk.common.net.request.RequestError;

import java.io.File;
import java.util.Collections;
import java.util.List;

/**
 * Sends one saved stats file to the log server.
 */
public abstract class StatsUploader {

    protected final AdSdkBase adSdk;
    protected final StatsConfig statsConfig;

    public StatsUploader(AdSdkBase adSdk, StatsConfig statsConfig) {
        this.adSdk = adSdk;
        this.statsConfig = statsConfig;
    }

    protected abstract HttpRequest buildRequest(List<String> files, AdSdkBase adSdk);

    protected abstract boolean checkResponse(HttpResponse response);

    protected abstract List<File> filterFiles(List<File> files);

    protected abstract String getUploaderName();

    /**
     * @return whether the server took the file
     */
    public boolean upload(File file) {
        // A null request means the subclass could not build one, for example from an empty list,
        // and counts as a failed upload without any network call.
        HttpRequest request = buildRequest(Collections.singletonList(file.getPath()), adSdk);
        if (request == null) {
            return false;
        }
        try {
            HttpResponse response = new HttpRequestClient().newCall(request).execute();
            boolean ok = checkResponse(response);
            RunLog.i(getUploaderName(), "upload %s: %s", file.getName(), ok);
            return ok;
        } catch (RequestError error) {
            RunLog.e(getUploaderName(), "upload %s failed", error, file.getName());
            return false;
        }
    }
}
