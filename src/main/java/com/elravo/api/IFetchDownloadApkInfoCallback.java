/*
 * Hands over a download ad's app details once fetching them finishes.
 */
package com.elravo.api;

public interface IFetchDownloadApkInfoCallback {

    void onFinish(DownloadApkInfo info);
}
