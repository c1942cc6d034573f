package com.elravo.adn.base.web.js.jssdk;

/**
 * Runs JS API work: execute in the background, post to the UI thread.
 */
public interface JsThreadExecutor {

    void execute(Runnable runnable);

    /**
     * JsApiManager hands both bridge work and results to this method.
     */
    void post(Runnable runnable);

    void postDelayed(Runnable runnable, long delayMs);
}
