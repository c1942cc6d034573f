package com.elravo.adn.base.net;

/**
 * The answer of an ad network request: the parsed response, or the error that stopped it; each with the request's
 * message.
 */
public interface ResponseCallback<T> {

    void onSuccess(T response, String message);

    /**
     * Called instead of onSuccess when the request fails.
     */
    void onFailure(Throwable throwable, String message);
}
