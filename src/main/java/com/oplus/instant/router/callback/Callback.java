package com.oplus.instant.router.callback;

import java.util.Map;

/**
 * Receives the quick-app platform's answer to a request: the request's parameters and the answer
 * (null when no answer could be had).
 */
public interface Callback {
    /**
     * The response is also null when the URL is not a quick-app URL or the platform does not take
     * the request.
     */
    void onResponse(Map<String, Object> params, Map<String, Object> response);
}
