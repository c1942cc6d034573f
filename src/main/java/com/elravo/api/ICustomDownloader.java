package com.elravo.api;

import android.content.Context;

/**
 * Supplied by the host app when it downloads subscribed APKs itself.
 */
public interface ICustomDownloader {

    /**
     * The host app runs continueDownload when the download may go on.
     */
    void checkContinueDownload(Context context, Runnable continueDownload, String from);

    /**
     * onFinish is run by the host app when its download ends.
     */
    void downloadApk(String downloadUrl, String appName, long appId, String downloadDir, String fileName, int type,
                     Runnable onFinish);
}
