/*
 * One callback, given true when the download was saved and false otherwise.
 */
package com.elravo.sdk.util;

public interface FileDownloadListener {

    void onDownloadResult(boolean success);
}
