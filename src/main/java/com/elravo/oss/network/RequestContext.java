/*
 * Bundles what one network call needs into a single mutable holder: the outgoing NetRequest, the
 * typed request model, two callback slots and the application Context. The generic parameters tie
 * the typed callback to the same request and result types as the model it travels with.
 */
package com.elravo.oss.network;

import android.content.Context;

import com.elravo.oss.callback.BaseCallback;
import com.elravo.oss.callback.RequestCallback;
import com.elravo.oss.model.OssRequest;
import com.elravo.oss.model.OssResult;
import com.elravo.sdk.common.net.request.NetRequest;

/**
 * http 网络请求需要的上下文信息
 */
public class RequestContext<Request extends OssRequest, Result extends OssResult> {
    private NetRequest netRequest;
    private Request request;
    private RequestCallback<Request, Result> callback;
    private BaseCallback baseCallback;
    private Context applicationContext;

    /**
     * Neither callback is taken here, so both getters return null until setCallback or
     * setBaseCallback is called; the Context has no setter and stays fixed after construction.
     */
    public RequestContext(NetRequest netRequest, Request request, Context applicationContext) {
        setNetRequest(netRequest);
        setRequest(request);
        this.applicationContext = applicationContext;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    public Request getRequest() {
        return request;
    }

    public void setRequest(Request request) {
        this.request = request;
    }

    public NetRequest getNetRequest() {
        return netRequest;
    }

    public void setNetRequest(NetRequest netRequest) {
        this.netRequest = netRequest;
    }

    public RequestCallback<Request, Result> getCallback() {
        return callback;
    }

    public void setCallback(RequestCallback<Request, Result> callback) {
        this.callback = callback;
    }

    public BaseCallback getBaseCallback() {
        return baseCallback;
    }

    public void setBaseCallback(BaseCallback baseCallback) {
        this.baseCallback = baseCallback;
    }

}
