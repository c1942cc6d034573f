/*
 * Uploads session stats files. Only the first path of the list becomes a request, built by
 * RequestFactory with the configured upload URL. Any successful HTTP response counts as accepted,
 * and filterFiles keeps only files with content.
 */
package com.elravo.sdk.stats.session;

import com.elravo.sdk.business.engine.AdSdkBase;
import com.elravo.sdk.common.net.request.HttpRequest;
import com.elravo.sdk.common.net.request.HttpResponse;
import com.elravo.sdk.common.net.request.RequestFactory;
import com.elravo.sdk.stats.common.StatsConfig;
import com.elravo.sdk.stats.common.StatsUploader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SessionStatsUploader extends StatsUploader {

    public SessionStatsUploader(AdSdkBase adSdk, StatsConfig statsConfig) {
        super(adSdk, statsConfig);
    }

    @Override
    protected HttpRequest buildRequest(List<String> files, AdSdkBase adSdk) {
        // With no path there is no request; the base upload treats the null as a failed upload.
        if (files.isEmpty()) {
            return null;
        }
        return RequestFactory.create(files.get(0), statsConfig.getUploadUrl(), adSdk);
    }

    @Override
    protected boolean checkResponse(HttpResponse response) {
        return response.isSuccessful();
    }

    @Override
    protected List<File> filterFiles(List<File> files) {
        List<File> result = new ArrayList<>();
        for (File file : files) {
            // File.length() is 0 both for empty files and for files that do not exist, so this
            // check drops both.
            if (file.length() > 0) {
                result.add(file);
            }
        }
        return result;
    }

    @Override
    protected String getUploaderName() {
        return "SessionStatsUploader";
    }
}
