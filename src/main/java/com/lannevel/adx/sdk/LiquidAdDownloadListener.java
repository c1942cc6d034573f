/*
 * Callbacks for the download of an app ad's app, covering idle, active, paused, failed, finished
 * and installed. Most carry the file and app names, and the progress callbacks also carry total
 * and current byte counts.
 */
package com.lannevel.adx.sdk;

/**
 * Told how the download of an app ad's app goes.
 */
public interface LiquidAdDownloadListener {
    void onIdle();

    void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadFinished(long totalBytes, String fileName, String appName);

    void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName);

    void onInstalled(String fileName, String appName);
}
