// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk): a request between the app and WeChat; toBundle writes it
// into the extras of the intent IWXAPI.sendReq starts WeChat with.
package com.tencent.mm.opensdk.modelbase;

import android.os.Bundle;

public abstract class BaseReq {
    public abstract int getType();

    public void toBundle(Bundle bundle) {
        bundle.putInt("wx_command_type", getType());
    }
}
