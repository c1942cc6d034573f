/*
 * Reports a request's outcome as a success flag and a code.
 */
package com.elravo.adn.huichuan.feedback;

public interface RequestCallback {

    void onResult(boolean success, int code);
}
