/*
 * Delivers an asynchronous outcome as a success flag plus a result value.
 */
package com.elravo.adn.huichuan.utils;

public interface ResultCallback<T> {
    void onResult(boolean success, T result);
}
