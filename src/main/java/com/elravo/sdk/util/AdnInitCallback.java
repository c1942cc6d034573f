package com.elravo.sdk.util;

/**
 * Told by an ADN helper's checkInit when its SDK is ready.
 */
public interface AdnInitCallback {

    void success();

    void error(int code, String message);
}
