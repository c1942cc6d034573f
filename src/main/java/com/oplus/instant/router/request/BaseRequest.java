/*
 * Base for router requests; the constructor takes the url, callback and header, param, extra and
 * option maps from a RequestBuilder, holding the same map objects rather than copies.
 */
package com.oplus.instant.router.request;

import com.oplus.instant.router.Instant;
import com.oplus.instant.router.callback.Callback;

import java.util.Map;

public abstract class BaseRequest extends Instant.Req {
    Callback callback;
    Map<String, String> headers;
    Map<String, String> params;
    Map<String, String> extras;
    Map<String, String> options;
    String url;

    BaseRequest(RequestBuilder requestBuilder) {
        headers = requestBuilder.headers;
        params = requestBuilder.params;
        extras = requestBuilder.extras;
        options = requestBuilder.options;
        callback = requestBuilder.callback;
        url = requestBuilder.url;
    }
}
