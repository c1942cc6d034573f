// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk): makes the IWXAPI. Its handleIntent reads the response that
// the WeChat app puts in the intent it starts <app>.wxapi.WXEntryActivity with: extras "wx_command_type" (int,
// ConstantsAPI.COMMAND_*), "wx_err_code" (int, 0 = ok), "wx_err_str" and, for a login, "wx_auth_code"; it builds the
// BaseResp (SendAuth.Resp for a login) and hands it to IWXAPIEventHandler.onResp. An intent without a command type and
// error code did not come from WeChat: it returns false and calls nothing. sendReq starts the WeChat app (package
// com.tencent.mm) with the request's extras (BaseReq.toBundle) and returns false when WeChat is not installed;
// getWXAppSupportAPI is the installed WeChat's version code, 0 without WeChat.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

public class WXAPIFactory {
    private static final String EXTRA_COMMAND_TYPE = "wx_command_type";
    private static final String EXTRA_ERR_CODE = "wx_err_code";
    private static final String EXTRA_ERR_STR = "wx_err_str";
    private static final String EXTRA_AUTH_CODE = "wx_auth_code";
    private static final String WECHAT_PACKAGE = "com.tencent.mm";

    public static IWXAPI createWXAPI(final Context context, final String appId) {
        return new IWXAPI() {
            @Override
            public boolean sendReq(BaseReq req) {
                Intent intent = context == null || req == null ? null
                        : context.getPackageManager().getLaunchIntentForPackage(WECHAT_PACKAGE);
                if (intent == null) {
                    return false;
                }
                Bundle extras = new Bundle();
                req.toBundle(extras);
                extras.putString("wx_app_id", appId);
                intent.putExtras(extras);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return true;
            }

            @Override
            public int getWXAppSupportAPI() {
                try {
                    return context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0).versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    return 0;
                }
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || handler == null || !intent.hasExtra(EXTRA_COMMAND_TYPE)
                        || !intent.hasExtra(EXTRA_ERR_CODE)) {
                    return false;
                }
                final int type = intent.getIntExtra(EXTRA_COMMAND_TYPE, 0);
                BaseResp resp;
                if (type == ConstantsAPI.COMMAND_SENDAUTH) {
                    SendAuth.Resp auth = new SendAuth.Resp();
                    auth.code = intent.getStringExtra(EXTRA_AUTH_CODE);
                    resp = auth;
                } else {
                    resp = new BaseResp() {
                        @Override
                        public int getType() {
                            return type;
                        }
                    };
                }
                resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, -1);
                resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
