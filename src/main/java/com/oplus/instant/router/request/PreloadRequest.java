/*
 * Request that hands its stored fields to RequestExecutor, either to preload or to run at once.
 */
package com.oplus.instant.router.request;

import android.content.Context;

import com.oplus.instant.router.util.RequestExecutor;

public class PreloadRequest extends BaseRequest {
    PreloadRequest(RequestBuilder requestBuilder) {
        super(requestBuilder);
    }

    @Override
    public void preload(Context context) {
        // Only preload swaps in the application context; request passes the caller's context
        // unchanged.
        RequestExecutor.preload(context.getApplicationContext(), url, headers, params, extras, options, callback);
    }

    @Override
    public void request(Context context) {
        RequestExecutor.request(context, url, headers, params, extras, options, callback);
    }
}
