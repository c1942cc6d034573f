/*
 * Sends saved stats files to the log server, one file per request. filterFiles narrows the
 * candidates to the first non-empty file, and buildRequest turns the first file of a list into a
 * request against a signed URL. checkResponse accepts the upload only when the response body
 * starts with retcode=0. The URL carries an app id, a hashed device id, the current time, and a
 * check value hashed from those three plus a signing key.
 */
package com.elravo.sdk.stats.wa;

import android.text.TextUtils;

import com.elravo.baseutil.HashUtil;
import com.elravo.baseutil.StringUtil;
import com.elravo.sdk.business.engine.AdSdkBase;
import com.elravo.sdk.common.net.request.HttpRequest;
import com.elravo.sdk.common.net.request.HttpResponse;
import com.elravo.sdk.common.net.request.RequestFactory;
import com.elravo.sdk.stats.common.StatsConfig;
import com.elravo.sdk.stats.common.StatsUploader;
import com.elravo.sdk.util.DeviceUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class WaStatsDataUploader extends StatsUploader {

    /**
     * Query template filled in order with app, uuid, vno and chk, then appended to the base URL
     * before formatting.
     */
    private static final String uploadUrlFormat = "?zip=gzip&app=%s&uuid=%s&vno=%s&chk=%s";
    private static final String signKey = "YOUR_SIGN_KEY";
    private static final String appId = "YOUR_APP_ID";

    public WaStatsDataUploader(AdSdkBase adSdk, StatsConfig statsConfig) {
        super(adSdk, statsConfig);
    }

    @Override
    protected HttpRequest buildRequest(List<String> files, AdSdkBase adSdk) {
        // An empty list gives no request. Otherwise only the first file is sent, which fits
        // filterFiles passing on at most one file.
        if (files.isEmpty()) {
            return null;
        }
        return RequestFactory.create(files.get(0), buildUploadUrl(), adSdk);
    }

    protected String buildUploadUrl() {
        String uploadUrl = statsConfig.getUploadUrl();
        if (TextUtils.isEmpty(uploadUrl)) {
            uploadUrl = "https://sdk-log.example/sdk_log";
        }
        String utdid = adSdk.getLocalConfig().getValue("utdid");
        long now = System.currentTimeMillis();
        // The stored utdid is used when present, with the device user id as the fallback; in both
        // cases only its hash goes into the URL.
        String uuid = HashUtil.hash(StringUtil.isEmpty(utdid) ? DeviceUtil.getUserId() : utdid);
        // The millisecond timestamp serves as vno and also feeds the check value, so each call
        // produces a new chk.
        String vno = String.valueOf(now);

        StringBuilder key = new StringBuilder();
        // app || uuid || vno || sign key
        key.append(appId).append(uuid).append(vno).append(signKey);
        // chk keeps the hash text from index 24 onward. Changing the order of the four
        // concatenated parts changes chk.
        String chk = HashUtil.hash(key.toString()).substring(24);
        String format = uploadUrlFormat;
        return String.format(uploadUrl + format, appId, uuid, vno, chk);
    }


    @Override
    protected boolean checkResponse(HttpResponse response) {
        // A failure status, an unreadable body or an empty body all count as a failed upload.
        if (!response.isSuccessful()) {
            return false;
        }
        String body;
        try {
            body = response.getBody().readString();
        } catch (IOException e) {
            return false;
        }

        if (StringUtil.isEmpty(body)) {
            return false;
        }

        return body.startsWith("retcode=0");
    }

    @Override
    protected List<File> filterFiles(List<File> files) {
        List<File> result = new ArrayList<>();
        if (files.isEmpty()) {
            return result;
        }

        // Return only the first non-empty one.
        for (File file : files) {
            // Zero-length files are skipped, and when every file is empty the result is an empty
            // list.
            if (file.length() > 0) {
                result.add(file);
                break;
            }
        }

        return result;
    }

    @Override
    protected String getUploaderName() {
        return "WaStatsDataUploader";
    }

}
