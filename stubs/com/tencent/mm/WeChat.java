// Stands in for the WeChat app, a host program on the device: its answer to an app's login or share request. Like
// WeChat it starts the app's wxapi.WXEntryActivity through the OpenSDK's message channel (MMessageActV2, sent from
// WeChat's package) with the response's bundle (BaseResp.toBundle) and WeChat's message token, which
// IWXAPI.handleIntent checks for.
package com.tencent.mm;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public final class WeChat {

    /** Answers the app of {@code app} with {@code resp} at its activity {@code entryActivity} (a class name). */
    public static boolean answer(Context app, String entryActivity, BaseResp resp) {
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = entryActivity;
        args.bundle = bundle;
        Context weChat = new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return ConstantsAPI.WXApp.WXAPP_PACKAGE_NAME;
            }
        };
        return MMessageActV2.send(weChat, args);
    }
}
