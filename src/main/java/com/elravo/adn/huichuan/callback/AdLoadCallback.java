/*
 * Receives a load's result: the loaded ads, or an error code with its message.
 */
package com.elravo.adn.huichuan.callback;

public interface AdLoadCallback<T> {

    void onAdLoaded(T ads);

    void onError(int code, String message);
}
