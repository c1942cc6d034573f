// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk): WeChat's answer to a request the app made.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseResp {
    public int errCode;
    public String errStr;

    public abstract int getType();

    public interface ErrCode {
        int ERR_OK = 0;
    }
}
