package com.elravo.sdk.download;

/**
 * Supplied by the host app to follow the APK download of a Huichuan feed ad.
 */
public interface HCDownloadAdListener {
}
