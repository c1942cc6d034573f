/*
 * Single-method callback that a caller implements to be told to start a download.
 */
package com.elravo.adn.huichuan.view.ui.download;

public interface DownloadDialogListener {

    void onDownload();
}
