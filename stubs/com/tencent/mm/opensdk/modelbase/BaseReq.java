// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk): a request that WeChat sends to the app.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
    public abstract int getType();
}
