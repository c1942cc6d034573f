/*
 * Creates a WeChat OpenSDK IWXAPI for the app id in Constants.WX_APP_ID and hands it out through
 * getApi.
 */
package org.cocos2dx.javascript.box.utils;

import android.content.Context;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.cocos2dx.javascript.box.boxtracker.config.Constants;

public class WxUtils {
    private final IWXAPI api;

    public WxUtils(Context context) {
        // WX_APP_ID is read when the constructor runs, so a later change does not affect an
        // existing WxUtils.
        api = WXAPIFactory.createWXAPI(context, Constants.WX_APP_ID);
    }

    public IWXAPI getApi() {
        return api;
    }
}
