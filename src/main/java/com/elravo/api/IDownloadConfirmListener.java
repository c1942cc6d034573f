package com.elravo.api;

/**
 * Supplied by the host app to confirm an APK download before it starts.
 */
public interface IDownloadConfirmListener {
}
