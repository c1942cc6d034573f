/*
 * Receives the end of an enqueued call: either the failure or the response.
 */
package com.elravo.sdk.common.net.request;

public interface HttpRequestListener {

    void onFailure(HttpRequest request, RequestError error);

    void onResponse(HttpResponse response);
}
