package com.elravo.adn.huichuan.utils.http;

/**
 * The answer of an HTTP request: the body with its status, or the error that stopped it.
 */
public interface HttpListener {

    void onError(Throwable e, String errorMessage);

    /**
     * The byte count arrives as its own parameter, apart from the array's length.
     */
    void onBodyReceived(int statusCode, byte[] body, int length);
}
